/*
 * Translates Anchor objects to and from rows of the ANCHOR table for greenDAO. Each field has one
 * ordinal in Properties. That ordinal is the field's column position in createTable and its cursor
 * offset in the readers, and ordinal plus one is its bind index in bindValues. Inserting with a
 * null id lets SQLite assign the key, which updateKeyAfterInsert copies back into the entity. The
 * two bindValues overloads hold the same body for greenDAO's two statement types and must change
 * together.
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
 * Maps Anchor to the ANCHOR table with a Long row id key. Property ordinals, the column order in
 * createTable, the bind indexes and the cursor offsets must all match.
 */
public class AnchorDao extends AbstractDao<Anchor, Long> {

	public static final String TABLENAME = "ANCHOR";

	/**
	 * Each Property gives the ordinal, type and field name, then whether it is the primary key
	 * (true only for Id), then the column name.
	 */
	public static class Properties {
		/**
		 * Id maps to _id, the column name Android cursor adapters expect for row ids.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property AnchorId = new Property(1, String.class, "anchorId", false, "ANCHOR_ID");
		public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
		public final static Property Name = new Property(3, String.class, "name", false, "NAME");
		public final static Property Effect = new Property(4, int.class, "effect", false, "EFFECT");
		public final static Property OffLine = new Property(5, boolean.class, "offLine", false, "OFF_LINE");
		public final static Property OffLineUrl = new Property(6, String.class, "offLineUrl", false, "OFF_LINE_URL");
		public final static Property PacketSize = new Property(7, String.class, "packetSize", false, "PACKET_SIZE");
		public final static Property Identifier = new Property(8, String.class, "identifier", false, "IDENTIFIER");
		public final static Property Summary = new Property(9, String.class, "summary", false, "SUMMARY");
		public final static Property Labels = new Property(10, String.class, "labels", false, "LABELS");
		/**
		 * IsNew is ordinal 11, the last column; a new property would take ordinal 12 and need
		 * adding in createTable, both bindValues and both readers.
		 */
		public final static Property IsNew = new Property(11, boolean.class, "isNew", false, "IS_NEW");
	};


	public AnchorDao(DaoConfig config) {
		super(config);
	}
	
	public AnchorDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists true, an existing table is left as it is, data included.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Booleans are stored as INTEGER 0/1, NOT NULL like the int columns.
		db.execSQL("CREATE TABLE " + constraint + "\"ANCHOR\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"ANCHOR_ID\" TEXT," + // 1: anchorId
				"\"AVATAR\" TEXT," + // 2: avatar
				"\"NAME\" TEXT," + // 3: name
				"\"EFFECT\" INTEGER NOT NULL ," + // 4: effect
				"\"OFF_LINE\" INTEGER NOT NULL ," + // 5: offLine
				"\"OFF_LINE_URL\" TEXT," + // 6: offLineUrl
				"\"PACKET_SIZE\" TEXT," + // 7: packetSize
				"\"IDENTIFIER\" TEXT," + // 8: identifier
				"\"SUMMARY\" TEXT," + // 9: summary
				"\"LABELS\" TEXT," + // 10: labels
				"\"IS_NEW\" INTEGER NOT NULL );"); // 11: isNew
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		// Dropping the table deletes every stored anchor; nothing here copies the rows first.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANCHOR\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Anchor entity) {
		// Statements are reused, so clearing first keeps a null field from inheriting the previous
		// entity's value; unbound parameters stay NULL.
		stmt.clearBindings();
 
		Long id = entity.getId();
		// A null id stays unbound, so the INSERT gives NULL to the AUTOINCREMENT key and SQLite
		// picks the next row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		String anchorId = entity.getAnchorId();
		if (anchorId != null) {
			stmt.bindString(2, anchorId);
		}
 
		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(3, avatar);
		}
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(4, name);
		}
		// Effect, offLine and isNew are always bound because their columns are NOT NULL; for
		// example, ordinal 4 binds at index 5 and ordinal 5 binds at index 6.
		stmt.bindLong(5, entity.getEffect());
		stmt.bindLong(6, entity.isOffLine() ? 1L: 0L);
 
		String offLineUrl = entity.getOffLineUrl();
		if (offLineUrl != null) {
			stmt.bindString(7, offLineUrl);
		}
 
		String packetSize = entity.getPacketSize();
		if (packetSize != null) {
			stmt.bindString(8, packetSize);
		}
 
		String identifier = entity.getIdentifier();
		if (identifier != null) {
			stmt.bindString(9, identifier);
		}
 
		String summary = entity.getSummary();
		if (summary != null) {
			stmt.bindString(10, summary);
		}
 
		String labels = entity.getLabels();
		if (labels != null) {
			stmt.bindString(11, labels);
		}
		stmt.bindLong(12, entity.getIsNew() ? 1L: 0L);
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Anchor entity) {
		// Takes the same steps as the DatabaseStatement overload, for the raw SQLiteStatement
		// path; a change to one must be copied to the other.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		String anchorId = entity.getAnchorId();
		if (anchorId != null) {
			stmt.bindString(2, anchorId);
		}
 
		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(3, avatar);
		}
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(4, name);
		}
		stmt.bindLong(5, entity.getEffect());
		stmt.bindLong(6, entity.isOffLine() ? 1L: 0L);
 
		String offLineUrl = entity.getOffLineUrl();
		if (offLineUrl != null) {
			stmt.bindString(7, offLineUrl);
		}
 
		String packetSize = entity.getPacketSize();
		if (packetSize != null) {
			stmt.bindString(8, packetSize);
		}
 
		String identifier = entity.getIdentifier();
		if (identifier != null) {
			stmt.bindString(9, identifier);
		}
 
		String summary = entity.getSummary();
		if (summary != null) {
			stmt.bindString(10, summary);
		}
 
		String labels = entity.getLabels();
		if (labels != null) {
			stmt.bindString(11, labels);
		}
		stmt.bindLong(12, entity.getIsNew() ? 1L: 0L);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is column 0 of the row, counted from offset, so the row may start partway
		// through a wider cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	@Override
	public Anchor readEntity(Cursor cursor, int offset) {
		// Builds a new entity in constructor argument order: text columns turn SQL NULL into null,
		// while the NOT NULL number columns are read directly.
		Anchor entity = new Anchor( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // anchorId
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
			cursor.getInt(offset + 4), // effect
			cursor.getShort(offset + 5) != 0, // offLine
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // offLineUrl
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // packetSize
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // identifier
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // summary
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // labels
			cursor.getShort(offset + 11) != 0 // isNew
		);
		return entity;
	}
	 
	@Override
	public void readEntity(Cursor cursor, Anchor entity, int offset) {
		// Refills an existing entity in place, with the same offsets and null handling as the
		// constructor form.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setAnchorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setEffect(cursor.getInt(offset + 4));
		entity.setOffLine(cursor.getShort(offset + 5) != 0);
		entity.setOffLineUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setPacketSize(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setIdentifier(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSummary(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setLabels(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setIsNew(cursor.getShort(offset + 11) != 0);
	}
	
	@Override
	protected final Long updateKeyAfterInsert(Anchor entity, long rowId) {
		// Stores the SQLite row id in the entity, so a later update or delete of that object finds
		// its row.
		entity.setId(rowId);
		return rowId;
	}
	
	@Override
	public Long getKey(Anchor entity) {
		// A null entity simply has no key; this check does not throw.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override    
	public boolean hasKey(Anchor entity) {
		// An entity not yet inserted, or created with a null id, counts as keyless.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// True lets greenDAO write changes to a loaded entity back by its key.
		return true;
	}
	
}
