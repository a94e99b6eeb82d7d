package com.taldania.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * @brief This class allows clients to iterate through a text file one line
 * at a time.
 * 
 */

public class FileLineIterator  {

 	/**
 	 *@brief Constructor.
 	 *@param fileName  The name of the text file to iterate over
 	 *@exception LoggedException  If the text file cannot be opened
 	 */
 	public FileLineIterator(
 								final String fileName
 								) throws LoggedException {
 		// Delegates with no skip and no filtering, so blank lines and '#' lines are returned as
 		// they are.
 		this(fileName, 0, false, false, false);
 	}
 	/**
 	 *@brief Constructor.
 	 *@param fileName  The name of the text file to iterate over
 	 *@param skipBlankLines  If true, then ignore blank lines in the file.
 	 *@param skipComments If true, then ignore comments in the file   Comment lines are defined as lines where the
 	 *first character is a '#' symbol. It should be noted that comments that start in the middle of the line are NOT ignored.
 	 *@param trimSpaces If true, then trim leading and trailing spaces from each line
 	 *@exception LoggedException  If the text file cannot be opened
 	 */
 	public FileLineIterator(
 							final String fileName,
 							boolean skipBlankLines,
 							boolean skipComments,
 							final boolean trimSpaces
 							) throws LoggedException {
		this(fileName, 0, skipBlankLines, skipComments, trimSpaces);
	}

 	/**
 	 *@brief Constructor.
 	 *@param fileName  The name of the text file to iterate over
 	 *@param skipBytes  The number of characters to skip at the start of the file
 	 *@param skipBlankLines  If true, then ignore blank lines in the file.
 	 *@param skipComments If true, then ignore comments in the file   Comment lines are defined as lines where the
 	 *first character is a '#' symbol. It should be noted that comments that start in the middle of the line are NOT ignored.
 	 *@param trimSpaces If true, then trim leading and trailing spaces from each line
 	 *@exception LoggedException  If the text file cannot be opened
 	 */
 	public FileLineIterator(
 							final String fileName,
 							final long skipBytes,
 							boolean skipBlankLines,
 							boolean skipComments,
 							final boolean trimSpaces
 							) throws LoggedException {
 		m_fileName = fileName;
 		m_skipBlankLines = skipBlankLines;
 		m_skipComments = skipComments;
 		m_trimSpaces = trimSpaces;
 		try {
 			m_reader = new BufferedReader(
 											new FileReader(fileName)
 											);
 			// Skips characters, not bytes, after decoding with the platform default charset. If
 			// the skip fails, the reader opened here is not closed.
 			m_reader.skip(skipBytes);
 		} catch (final Exception e) {
 			final String message = "Unable to open file " + fileName;
 			throw new LoggedException(message, e);
 		}
 		// The first line is read ahead so that hasNext() can answer without doing I/O.
 		findNextLine();
 	}

	/**
	 *@brief This method gets the next line to return from the file, skipping lines as configured
	 *@exception LoggedException If an exception occurs when reading the file
	 */
	private void findNextLine() throws LoggedException {
		try {
			boolean found = false;
			while (found == false) {
				// Returns null at end of file, which ends iteration.
				m_nextLine = m_reader.readLine();
				if (m_nextLine == null) {
					break;
				}
				// Trimming runs before the blank and comment checks, so with trimming on, a line
				// of spaces counts as blank and an indented '#' line counts as a comment.
				if (m_trimSpaces == true) {
					m_nextLine = m_nextLine.trim();
				}
				found = true;
				if (m_skipBlankLines && m_nextLine.length() == 0) {
					found = false;
				}
				if (m_skipComments && m_nextLine.length() > 0 && m_nextLine.charAt(0) == '#' ) {
					found = false;
				}
			}
		} catch (final Exception e) {
			final String message = "Unable to read file " + m_fileName;
			throw new LoggedException(message, e);
		}
	}


 	/**
 	 *@brief This indicates whether there are more lines in the text file
 	 *@return true if there are more lines; false otherwise
 	 */
 	public boolean
 	hasNext() {
 		boolean rc;
 		// Only the read-ahead line decides this. An exhausted iterator stays exhausted, and the
 		// reader is not closed automatically.
 		if (m_nextLine == null) {
 			rc = false;
 		} else {
 			rc = true;
 		}
 		return rc;
 	}


  	/**
  	 *@brief This gets the next line from the text file
  	 *@return the next line in the text file.
  	 */
 	public String
 	next() throws LoggedException {
 		// After the end has been reached this returns null instead of throwing.
 		final String line = m_nextLine;
 		if (m_nextLine != null) {
 			findNextLine();
 		}
 		return line;
 	}


 	/**
 	 *@brief This releases the resources of this iterator
 	 *@exception LoggedException Thrown if any errors occur
 	 */
 	public void
 	close() throws LoggedException {
 		if (m_reader != null) {
 			try {
 				m_reader.close();
 				// Cleared so that a second close(), including the one from finalize, does nothing.
 				m_reader = null;
 			} catch (final Exception e) {
 				final String message = "Unable to close file " + m_fileName;
 				throw new LoggedException(message, e);
 			}
 		}
 	}


 	/**
 	 *@brief This is the standard finalize method to release resources associated
 	 *with a Java object
 	 */
 	@Override
 	protected void
 	finalize() throws LoggedException {
 		// Only a fallback; callers should call close() themselves.
 		close();
 	}

 	//Members
 	private String m_fileName;
 	private boolean m_skipBlankLines;
 	private boolean m_skipComments;
 	private boolean m_trimSpaces;
 	private BufferedReader m_reader;
 	private String m_nextLine = null;
 }
