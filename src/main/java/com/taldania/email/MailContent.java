/*
 * Holds the parts of one mail: an HTML body, a plain-text alternative, and two lists of
 * attachments. HTML attachments also carry a content ID, so the HTML body can refer to them
 * inline.
 */
package com.taldania.email;

import java.util.LinkedList;
import java.util.List;

import javax.activation.DataSource;
import javax.activation.FileDataSource;

public class MailContent
{
    public MailContent()
	{}

    public void setHTML( String html )
    { mHtml = html; }

    public String getHTML()
    { return mHtml; }

	public void setText( String text )
	{ mText = text; }

	public String getText()
	{ return mText; }

	public void addAttachment( String fileName )
	{ mAttachments.add( new Attachment( fileName ) ); }

	public void addHtmlAttachment( String fileName, String contentID )
	{ mHtmlAttachments.add( new Attachment( fileName, contentID ) ); }

    public void addHtmlAttachment( DataSource dataSource, String contentID )
    { mHtmlAttachments.add( new Attachment( dataSource, contentID ) ); }

	/**
	 * Returns the stored list itself, so changes a caller makes to it change this content.
	 */
	public List getHtmlAttachments()
	{ return mHtmlAttachments; }

	public List getAttachments()
	{ return mAttachments; }

	/**
	 * Pairs a data source with a content ID. The file-name-only constructor leaves the ID null,
	 * and each file-name constructor wraps the name in a FileDataSource.
	 */
	static class Attachment
	{
		DataSource mDataSource;
		String mContentID;

		public Attachment( String fileName ) {
            mDataSource = new FileDataSource( fileName );
        }

		public Attachment( String fileName, String contentID ) {
            mDataSource = new FileDataSource( fileName );
            mContentID = contentID;
        }

        public Attachment( DataSource dataSource, String contentID ) {
            mDataSource = dataSource;
            mContentID = contentID;
        }
	}

	// instance data
	private String mHtml = null;
	private String mText = null;
	/**
	 * Both lists start empty, so the getters never return null.
	 */
	private List mHtmlAttachments = new LinkedList();
	private List mAttachments = new LinkedList();
}
