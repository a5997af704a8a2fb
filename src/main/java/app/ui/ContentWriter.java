/*
 * Writes a playlist's rows into the cats and items tables, all tagged with the playlist id fixed
 * at construction. The constructor compiles the two INSERT OR REPLACE statements once and reuses
 * them. Each insert clears the previous bindings, binds new values and executes. The clear methods
 * delete rows for the whole playlist or for one kind. The statements and counters are state held
 * by the writer, so inserts on one writer should run one at a time.
 */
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
     * position is the running order given to categories, starting at 0. itemCount counts the items
     * inserted through this writer. Neither is reset by the clear methods.
     */
    public int position, itemCount;

    public ContentWriter(SQLiteDatabase db, long playlistId) {
        this.db = db;
        this.playlistId = playlistId;
        // cnt is always written as 0, so the sixth placeholder is the adult flag. With OR REPLACE,
        // a row that breaks a uniqueness constraint replaces the existing row instead of failing.
        categoryInsert = db.compileStatement("INSERT OR REPLACE INTO cats(pid,kind,cid,name,pos,cnt,adult) VALUES(?,?,?,?,?,0,?)");
        itemInsert = db.compileStatement("INSERT OR REPLACE INTO items(pid,kind,sid,num,name,logo,cid,ext,added,rating,year,epg,archive,adays,url,genre,plot,castx) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    }

    public void clearPlaylist() {
        // Selection arguments must be strings, so the id is turned into text by concatenation.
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
        SQLiteStatement statement = categoryInsert;
        // Clearing the bindings drops the values left from the previous call, because the same
        // statement serves every insert.
        statement.clearBindings();
        statement.bindLong(1, playlistId);
        statement.bindLong(2, kind);
        statement.bindString(3, cid);
        // bindString rejects null, so each nullable text column goes through bindNull instead.
        if (name == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, name);
        }
        // Post-increment gives the first category pos 0 and the next pos 1. The count carries on
        // across kinds and across clears.
        statement.bindLong(5, position++);
        // categories whose name matches the adult pattern are flagged as adult
        statement.bindLong(6, PlaylistLoader.adultPattern.matcher(name == null ? "" : name).matches() ? 1 : 0);
        statement.executeInsert();
    }

    public void insertItem(ItemRecord item) {
        SQLiteStatement statement = itemInsert;
        statement.clearBindings();
        statement.bindLong(1, playlistId);
        statement.bindLong(2, item.type);
        statement.bindLong(3, item.streamId);
        statement.bindLong(4, item.number);
        if (item.name == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, item.name);
        }
        if (item.iconUrl == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, item.iconUrl);
        }
        if (item.category == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, item.category);
        }
        if (item.extension == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, item.extension);
        }
        statement.bindLong(9, item.addedAt);
        statement.bindDouble(10, item.rating);
        statement.bindLong(11, item.year);
        if (item.epgChannelId == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, item.epgChannelId);
        }
        // The boolean catchup flag is stored as 1 or 0.
        statement.bindLong(13, item.hasCatchup ? 1 : 0);
        statement.bindLong(14, item.catchupDays);
        if (item.url == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, item.url);
        }
        if (item.genre == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, item.genre);
        }
        if (item.plot == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, item.plot);
        }
        if (item.cast == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, item.cast);
        }
        statement.executeInsert();
        // The count rises only after executeInsert returns, so an insert that throws is not
        // counted.
        itemCount++;
    }
}
