/*
 * Maps TextChapterInfo objects to rows of the TEXT_CHAPTER_INFO SQLite table through greenDAO's
 * AbstractDao, keyed by the auto-incremented _id. Each Property ordinal is three things at once:
 * the column's position in CREATE TABLE, the cursor offset added in readEntity, and one less than
 * the bind index in bindValues. All of these must change together when a column is added or moved.
 * createTable and dropTable manage the schema. greenDAO calls bindValues to write rows, readEntity
 * and readKey to load them, and updateKeyAfterInsert to copy the new row id back into the entity.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TextChapterInfoDao extends AbstractDao<TextChapterInfo, Long> {

	public static final String TABLENAME = "TEXT_CHAPTER_INFO";

	/**
	 * Column metadata used by greenDAO queries and ordering: ordinal, Java type, property name,
	 * primary-key flag and column name.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property ChapterId = new Property(1, int.class, "chapterId", false, "CHAPTER_ID");
		public final static Property PreChapterId = new Property(2, String.class, "preChapterId", false, "PRE_CHAPTER_ID");
		public final static Property NextChapterId = new Property(3, String.class, "nextChapterId", false, "NEXT_CHAPTER_ID");
		public final static Property ChapterIndex = new Property(4, String.class, "chapterIndex", false, "CHAPTER_INDEX");
		public final static Property Name = new Property(5, String.class, "name", false, "NAME");
		public final static Property PreChaptersSumWords = new Property(6, int.class, "preChaptersSumWords", false, "PRE_CHAPTERS_SUM_WORDS");
		public final static Property Words = new Property(7, int.class, "words", false, "WORDS");
		public final static Property BookId = new Property(8, String.class, "bookId", false, "BOOK_ID");
		public final static Property FeeType = new Property(9, String.class, "feeType", false, "FEE_TYPE");
		public final static Property IsVT9 = new Property(10, String.class, "isVT9", false, "IS_VT9");
	};


	public TextChapterInfoDao(DaoConfig config) {
		super(config);
	}
	
	public TextChapterInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// IF NOT EXISTS lets a caller run creation when the table may already exist, without an
		// error.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"TEXT_CHAPTER_INFO\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"CHAPTER_ID\" INTEGER NOT NULL ," + // 1: chapterId
				"\"PRE_CHAPTER_ID\" TEXT," + // 2: preChapterId
				"\"NEXT_CHAPTER_ID\" TEXT," + // 3: nextChapterId
				"\"CHAPTER_INDEX\" TEXT," + // 4: chapterIndex
				"\"NAME\" TEXT," + // 5: name
				"\"PRE_CHAPTERS_SUM_WORDS\" INTEGER NOT NULL ," + // 6: preChaptersSumWords
				"\"WORDS\" INTEGER NOT NULL ," + // 7: words
				"\"BOOK_ID\" TEXT," + // 8: bookId
				"\"FEE_TYPE\" TEXT," + // 9: feeType
				"\"IS_VT9\" TEXT);"); // 10: isVT9
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		// IF EXISTS makes dropping a missing table a no-op instead of an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXT_CHAPTER_INFO\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, TextChapterInfo entity) {
		// Clears earlier bindings first, so any null field below stays unbound and is written as
		// SQL NULL instead of the previous entity's value.
		stmt.clearBindings();
 
		// A null id leaves _id unbound, so SQLite assigns the next AUTOINCREMENT value on insert.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// int fields are always bound, matching their NOT NULL columns.
		stmt.bindLong(2, entity.getChapterId());
 
		String preChapterId = entity.getPreChapterId();
		if (preChapterId != null) {
			stmt.bindString(3, preChapterId);
		}
 
		String nextChapterId = entity.getNextChapterId();
		if (nextChapterId != null) {
			stmt.bindString(4, nextChapterId);
		}
 
		String chapterIndex = entity.getChapterIndex();
		if (chapterIndex != null) {
			stmt.bindString(5, chapterIndex);
		}
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(6, name);
		}
		stmt.bindLong(7, entity.getPreChaptersSumWords());
		stmt.bindLong(8, entity.getWords());
 
		String bookId = entity.getBookId();
		if (bookId != null) {
			stmt.bindString(9, bookId);
		}
 
		String feeType = entity.getFeeType();
		if (feeType != null) {
			stmt.bindString(10, feeType);
		}
 
		String isVT9 = entity.getIsVT9();
		if (isVT9 != null) {
			stmt.bindString(11, isVT9);
		}
	}

	/**
	 * The same binding for the platform SQLiteStatement; it must keep exactly the same indexes as
	 * the DatabaseStatement version above.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, TextChapterInfo entity) {
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getChapterId());
 
		String preChapterId = entity.getPreChapterId();
		if (preChapterId != null) {
			stmt.bindString(3, preChapterId);
		}
 
		String nextChapterId = entity.getNextChapterId();
		if (nextChapterId != null) {
			stmt.bindString(4, nextChapterId);
		}
 
		String chapterIndex = entity.getChapterIndex();
		if (chapterIndex != null) {
			stmt.bindString(5, chapterIndex);
		}
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(6, name);
		}
		stmt.bindLong(7, entity.getPreChaptersSumWords());
		stmt.bindLong(8, entity.getWords());
 
		String bookId = entity.getBookId();
		if (bookId != null) {
			stmt.bindString(9, bookId);
		}
 
		String feeType = entity.getFeeType();
		if (feeType != null) {
			stmt.bindString(10, feeType);
		}
 
		String isVT9 = entity.getIsVT9();
		if (isVT9 != null) {
			stmt.bindString(11, isVT9);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity in the cursor row; null when the row has no
		// id.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public TextChapterInfo readEntity(Cursor cursor, int offset) {
		// offset is where this entity's first column sits in the cursor row. The int columns are
		// read without null checks because the table declares them NOT NULL.
		TextChapterInfo entity = new TextChapterInfo( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.getInt(offset + 1), // chapterId
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // preChapterId
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nextChapterId
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chapterIndex
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
			cursor.getInt(offset + 6), // preChaptersSumWords
			cursor.getInt(offset + 7), // words
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bookId
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // feeType
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // isVT9
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, TextChapterInfo entity, int offset) {
		// Overwrites every field of an existing entity in place, using the same column order as
		// the constructor-based read.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setChapterId(cursor.getInt(offset + 1));
		entity.setPreChapterId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setNextChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setChapterIndex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setPreChaptersSumWords(cursor.getInt(offset + 6));
		entity.setWords(cursor.getInt(offset + 7));
		entity.setBookId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setFeeType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setIsVT9(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
	}
	
	@Override
	protected final Long updateKeyAfterInsert(TextChapterInfo entity, long rowId) {
		// Stores the SQLite row id as the entity's id, so later updates and deletes by key find
		// this row.
		entity.setId(rowId);
		return rowId;
	}
	
	@Override
	public Long getKey(TextChapterInfo entity) {
		// A null entity has no key.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public boolean hasKey(TextChapterInfo entity) {
		// An entity with a null id is treated as having no key, for example one not yet inserted.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// Lets greenDAO update entities of this type after they are inserted.
		return true;
	}
	
}
