package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.iptv.ItemRecord;

/** Writes a playlist's categories and items into the content database through two compiled insert statements. */
public final class ContentWriter {
    public final SQLiteDatabase db;
    public final long playlistId;
    public final SQLiteStatement categoryInsert, itemInsert;
    /**
     * position numbers categories in insertion order across every kind this writer handles.
     * itemCount counts only item inserts that returned without throwing.
     */
    public int position, itemCount;

    public ContentWriter(SQLiteDatabase db, long playlistId) {
        this.db = db;
        this.playlistId = playlistId;
        // The category count always starts at 0. A row that collides on a unique key is replaced
        // instead of failing, so re-inserting the same category or item overwrites it.
        categoryInsert = db.compileStatement("INSERT OR REPLACE INTO cats(pid,kind,cid,name,pos,cnt,adult) VALUES(?,?,?,?,?,0,?)");
        itemInsert = db.compileStatement("INSERT OR REPLACE INTO items(pid,kind,sid,num,name,logo,cid,ext,added,rating,year,epg,archive,adays,url,genre,plot,castx) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    }

    /**
     * Removes every category and item row of this playlist. The id is bound as its decimal text.
     */
    public void clearPlaylist() {
        String[] wherePid = {"" + playlistId};
        db.delete("cats", "pid=?", wherePid);
        db.delete("items", "pid=?", wherePid);
    }

    /** Clears one kind's rows for the playlist. */
    public void clearKind(int kind) {
        String[] where = {"" + playlistId, "" + kind};
        db.delete("cats", "pid=? AND kind=?", where);
        db.delete("items", "pid=? AND kind=?", where);
    }

    public void insertCategory(int kind, String cid, String name) {
        SQLiteStatement s = categoryInsert;
        // Each statement is reused for every row, so the previous row's bindings are cleared
        // before the new ones are bound.
        s.clearBindings();
        s.bindLong(1, playlistId);
        s.bindLong(2, kind);
        s.bindString(3, cid);
        if (name == null) {
            s.bindNull(4);
        } else {
            s.bindString(4, name);
        }
        // The first category written gets pos 0, the next 1, and so on. Display order follows
        // insertion order.
        s.bindLong(5, position++);
        // categories whose name matches the adult pattern are flagged as adult
        s.bindLong(6, PlaylistLoader.adultPattern.matcher(name == null ? "" : name).matches() ? 1 : 0);
        s.executeInsert();
    }

    public void insertItem(ItemRecord it) {
        SQLiteStatement s = itemInsert;
        s.clearBindings();
        s.bindLong(1, playlistId);
        s.bindLong(2, it.type);
        s.bindLong(3, it.streamId);
        s.bindLong(4, it.number);
        if (it.name == null) {
            s.bindNull(5);
        } else {
            s.bindString(5, it.name);
        }
        if (it.iconUrl == null) {
            s.bindNull(6);
        } else {
            s.bindString(6, it.iconUrl);
        }
        if (it.category == null) {
            s.bindNull(7);
        } else {
            s.bindString(7, it.category);
        }
        if (it.extension == null) {
            s.bindNull(8);
        } else {
            s.bindString(8, it.extension);
        }
        s.bindLong(9, it.addedAt);
        s.bindDouble(10, it.rating);
        s.bindLong(11, it.year);
        if (it.epgChannelId == null) {
            s.bindNull(12);
        } else {
            s.bindString(12, it.epgChannelId);
        }
        // The boolean is stored as 1 or 0.
        s.bindLong(13, it.hasCatchup ? 1 : 0);
        s.bindLong(14, it.catchupDays);
        if (it.url == null) {
            s.bindNull(15);
        } else {
            s.bindString(15, it.url);
        }
        if (it.genre == null) {
            s.bindNull(16);
        } else {
            s.bindString(16, it.genre);
        }
        if (it.plot == null) {
            s.bindNull(17);
        } else {
            s.bindString(17, it.plot);
        }
        if (it.cast == null) {
            s.bindNull(18);
        } else {
            s.bindString(18, it.cast);
        }
        s.executeInsert();
        // Reached only after the insert succeeds, so a failed row is not counted.
        itemCount++;
    }
}
