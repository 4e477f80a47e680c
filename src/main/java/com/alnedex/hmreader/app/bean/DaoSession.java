/*
 * Holds one DAO per entity for a single session. For each entity the constructor copies the DAO
 * config from the master's map, gives the copy an identity scope of the requested type, builds the
 * DAO on it, and registers the DAO under its entity class. The base session's generic entity calls
 * can then find the matching DAO. The getters hand out these same DAO instances for the life of
 * the session.
 */
package com.alnedex.hmreader.app.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig anchorDaoConfig;
	private final DaoConfig bookmarkDaoConfig;
	private final DaoConfig textChapterInfoDaoConfig;

	private final AnchorDao anchorDao;
	private final BookmarkDao bookmarkDao;
	private final TextChapterInfoDao textChapterInfoDao;

	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
			daoConfigMap) {
		// The base session keeps db for transactions and for generic entity operations.
		super(db);

		// Each session clones the master's configs so that its identity scopes are its own.
		anchorDaoConfig = daoConfigMap.get(AnchorDao.class).clone();
		anchorDaoConfig.initIdentityScope(type);

		bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
		bookmarkDaoConfig.initIdentityScope(type);

		textChapterInfoDaoConfig = daoConfigMap.get(TextChapterInfoDao.class).clone();
		textChapterInfoDaoConfig.initIdentityScope(type);

		// Each DAO is built only after its config's identity scope is set, so it starts with that
		// scope in place.
		anchorDao = new AnchorDao(anchorDaoConfig, this);
		bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
		textChapterInfoDao = new TextChapterInfoDao(textChapterInfoDaoConfig, this);

		// Registering under the entity class lets generic calls such as insert(entity) route to
		// the right DAO; an entity class left unregistered would have no DAO to route to.
		registerDao(Anchor.class, anchorDao);
		registerDao(Bookmark.class, bookmarkDao);
		registerDao(TextChapterInfo.class, textChapterInfoDao);
	}
	
	public AnchorDao getAnchorDao() {
		return anchorDao;
	}

	public BookmarkDao getBookmarkDao() {
		return bookmarkDao;
	}

	public TextChapterInfoDao getTextChapterInfoDao() {
		return textChapterInfoDao;
	}

}
