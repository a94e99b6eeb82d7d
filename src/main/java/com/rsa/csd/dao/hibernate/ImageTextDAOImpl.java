/*
 * Hibernate DAO for image keyword rows keyed by image id and locale. List reads run HQL ordered by
 * imageid ascending, writes save entities through the generic base, and deletion is a bulk HQL
 * delete that loads no entities.
 */
package com.rsa.csd.dao.hibernate;

import com.rsa.csd.dao.api.ImageTextDAO;
import com.rsa.csd.dao.api.value.ImageTextValue;
import com.rsa.csd.dao.api.value.ImageTextValueId;
import com.rsa.csd.dao.exceptions.DAOException;

import java.util.ArrayList;
import java.util.List;

public class ImageTextDAOImpl extends GenericDaoHibernate<ImageTextValue, ImageTextValueId>
                                    implements ImageTextDAO {

	public ImageTextDAOImpl() {
		super(ImageTextValue.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getAllImagepaths() throws DAOException {
		// Keeps only each row's path, so an image stored under several locales contributes its
		// path once per locale.
		List<ImageTextValue> list = (List<ImageTextValue>) findQuery("from ImageTextValue order by imageid asc", new String[0], new Object[0]);
		List<String> paths = new ArrayList<String>();
		
		for (ImageTextValue imageTextValue : list) {
			paths.add(imageTextValue.getPath());
		}
		
		return paths;
	}

	@Override
	public void update(String keywords, String locale, Long imageId)
			throws DAOException {
		// The composite id is image id plus locale; if no row exists the call does nothing, and
		// only the keywords of an existing row change.
		ImageTextValueId id = new ImageTextValueId(imageId, locale);
		ImageTextValue val = (ImageTextValue) get(id);
		if (val != null) {
			val.setKeywords(keywords);
			save(val);
		}
		
	}

	@Override
	public void addKeywords(long imageId, String path, String locale, String keywords)
			throws Exception{
		ImageTextValueId id = new ImageTextValueId(Long.valueOf(imageId), locale);
		ImageTextValue val = new ImageTextValue(id, path, keywords);
		save(val);
	}

	@Override
	public void deleteKeywords(long imageId, String locale) throws DAOException {
		String queryStr = "delete ImageTextValue where imageid = ? and locale = ?";
		// Bulk delete with positional parameters, imageId then locale; it removes every matching
		// row without loading entities.
		this.getHibernateTemplate()
				.bulkUpdate(queryStr, new Object[] { imageId, locale });
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ImageTextValue> getAllKeywords() throws DAOException {
		// Same query as getAllImagepaths, but returns the whole entities.
		return (List<ImageTextValue>) findQuery("from ImageTextValue order by imageid asc", null, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ImageTextValue> getAllKeywordsForLocale(String locale) throws DAOException {
		String queryStr = "from ImageTextValue where locale = :locale order by imageid asc";
		// The locale is bound to the named parameter :locale, so only that locale's rows come
		// back.
		return (List<ImageTextValue>) findQuery(queryStr, new String[]{"locale"}, new Object[]{locale});

	}

}
