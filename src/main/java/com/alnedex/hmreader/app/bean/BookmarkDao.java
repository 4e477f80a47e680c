/*
 * Moves Bookmark objects to and from SQLite rows through greenDAO. It creates and drops the table,
 * binds an entity's fields as 1-based statement parameters for inserts and updates, and reads rows
 * back by 0-based cursor column. After an insert it writes the generated row id back into the
 * entity. The two bindValues overloads, one for greenDAO's Database statements and one for a raw
 * SQLiteStatement, must bind the same way.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Bookmark to the BOOKMARK table with a Long row id key. Property ordinals, the column order
 * in createTable, the bind indexes and the cursor offsets must all match.
 */
public class BookmarkDao extends AbstractDao<Bookmark, Long> {

	public static final String TABLENAME = "BOOKMARK";

	public static class Properties {
		/**
		 * The only key property; it is stored in the _id column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
		public final static Property ChapterIndex = new Property(2, int.class, "chapterIndex", false, "CHAPTER_INDEX");
		public final static Property ChapterName = new Property(3, String.class, "chapterName", false, "CHAPTER_NAME");
		public final static Property Offset = new Property(4, int.class, "offset", false, "OFFSET");
		public final static Property Total = new Property(5, int.class, "total", false, "TOTAL");
		public final static Property Label = new Property(6, String.class, "label", false, "LABEL");
		public final static Property AddTime = new Property(7, long.class, "addTime", false, "ADD_TIME");
	};


	public BookmarkDao(DaoConfig config) {
		super(config);
	}
	
	public BookmarkDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists, running this on a database that already has the table does not fail.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Columns backed by primitive fields are NOT NULL; the text columns may hold NULL.
		db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"BOOK_ID\" TEXT," + // 1: bookId
				"\"CHAPTER_INDEX\" INTEGER NOT NULL ," + // 2: chapterIndex
				"\"CHAPTER_NAME\" TEXT," + // 3: chapterName
				"\"OFFSET\" INTEGER NOT NULL ," + // 4: offset
				"\"TOTAL\" INTEGER NOT NULL ," + // 5: total
				"\"LABEL\" TEXT," + // 6: label
				"\"ADD_TIME\" INTEGER NOT NULL );"); // 7: addTime
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Bookmark entity) {
		// The statement is reused, so old values are cleared first; a skipped null field then
		// stays NULL, and a null id lets SQLite assign the next row id. Bind index is property
		// ordinal + 1, for example label is ordinal 6 and index 7.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		String bookId = entity.getBookId();
		if (bookId != null) {
			stmt.bindString(2, bookId);
		}
		stmt.bindLong(3, entity.getChapterIndex());
 
		String chapterName = entity.getChapterName();
		if (chapterName != null) {
			stmt.bindString(4, chapterName);
		}
		stmt.bindLong(5, entity.getOffset());
		stmt.bindLong(6, entity.getTotal());
 
		String label = entity.getLabel();
		if (label != null) {
			stmt.bindString(7, label);
		}
		stmt.bindLong(8, entity.getAddTime());
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Bookmark entity) {
		// Must bind exactly as the DatabaseStatement overload does above.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		String bookId = entity.getBookId();
		if (bookId != null) {
			stmt.bindString(2, bookId);
		}
		stmt.bindLong(3, entity.getChapterIndex());
 
		String chapterName = entity.getChapterName();
		if (chapterName != null) {
			stmt.bindString(4, chapterName);
		}
		stmt.bindLong(5, entity.getOffset());
		stmt.bindLong(6, entity.getTotal());
 
		String label = entity.getLabel();
		if (label != null) {
			stmt.bindString(7, label);
		}
		stmt.bindLong(8, entity.getAddTime());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the row; the id is its first column.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	@Override
	public Bookmark readEntity(Cursor cursor, int offset) {
		// Only nullable columns are checked with isNull; primitive columns are read directly,
		// because the schema never stores NULL there.
		Bookmark entity = new Bookmark( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
			cursor.getInt(offset + 2), // chapterIndex
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterName
			cursor.getInt(offset + 4), // offset
			cursor.getInt(offset + 5), // total
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // label
			cursor.getLong(offset + 7) // addTime
		);
		return entity;
	}
	 
	@Override
	public void readEntity(Cursor cursor, Bookmark entity, int offset) {
		// Refreshes an existing instance in place, with the same column order as the constructor
		// above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setChapterIndex(cursor.getInt(offset + 2));
		entity.setChapterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setOffset(cursor.getInt(offset + 4));
		entity.setTotal(cursor.getInt(offset + 5));
		entity.setLabel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setAddTime(cursor.getLong(offset + 7));
	}
	
	@Override
	protected final Long updateKeyAfterInsert(Bookmark entity, long rowId) {
		// Storing the row id makes hasKey true, so a later update targets this row and not a new
		// one.
		entity.setId(rowId);
		return rowId;
	}
	
	@Override
	public Long getKey(Bookmark entity) {
		// A null entity yields a null key and no exception.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override    
	public boolean hasKey(Bookmark entity) {
		// A bookmark whose id is null has not been inserted yet.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// Stored bookmarks can be changed later through update.
		return true;
	}
	
}
