/*
 * Keeps pending trackers in one SQLite table so they survive restarts until they are removed.
 * addTracker writes rows, getTrackers reads them back in id order, and removeTracker deletes by
 * id. Ids are assigned by the database, so only trackers read back through getTrackers carry an id
 * that matches a row.
 */
package io.voodoo.ads.sdk.data.local

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.RequestType
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

/**
 * [TrackerRepository] kept in a SQLite database, one row per [PendingTracker].
 */
class TrackerDatabase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION), TrackerRepository {

    override fun onCreate(db: SQLiteDatabase) {
        // url and body may be null because a GET tracker holds only a URL and a POST tracker only
        // a body; the other columns are required.
        db.execSQL(
            "CREATE TABLE $TABLE ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $URL TEXT, $BODY TEXT, " +
                "$CLASS_NAME TEXT NOT NULL, $EXPIRATION INTEGER NOT NULL, $REQUEST_TYPE TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, with all pending trackers, before it is created
        // again.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /** Gives the stored trackers in the order they were added. */
    override fun getTrackers(): List<PendingTracker> =
        readableDatabase.query(TABLE, null, null, null, null, null, ID).use { cursor ->
            val trackers = mutableListOf<PendingTracker>()
            // Rows are sorted by the autoincrement id, so older trackers come first; an empty
            // table gives an empty list.
            while (cursor.moveToNext()) {
                // requestType is stored by its enum name and turned back with RequestType.parse.
                trackers.add(
                    PendingTracker(
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(ID)),
                        url = cursor.getString(cursor.getColumnIndexOrThrow(URL)),
                        body = cursor.getString(cursor.getColumnIndexOrThrow(BODY)),
                        className = cursor.getString(cursor.getColumnIndexOrThrow(CLASS_NAME)),
                        expiration = cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRATION)),
                        requestType = RequestType.parse(cursor.getString(cursor.getColumnIndexOrThrow(REQUEST_TYPE)))
                    )
                )
            }
            trackers
        }

    /** Stores the tracker under a new id; its own [PendingTracker.id] is not used. */
    override fun addTracker(pendingTracker: PendingTracker) {
        val values = ContentValues().apply {
            put(URL, pendingTracker.url)
            put(BODY, pendingTracker.body)
            put(CLASS_NAME, pendingTracker.className)
            put(EXPIRATION, pendingTracker.expiration)
            put(REQUEST_TYPE, pendingTracker.requestType.name)
        }
        // SQLiteDatabase.insert reports a failure by returning -1 rather than by throwing, so a
        // failed insert does not throw here.
        writableDatabase.insert(TABLE, null, values)
    }

    override fun removeTracker(pendingTracker: PendingTracker) {
        // Deletes by id only; a tracker whose id matches no row deletes nothing.
        writableDatabase.delete(TABLE, "$ID = ?", arrayOf(pendingTracker.id.toString()))
    }

    companion object {
        private const val DATABASE_NAME = "va_trackers.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "pending_tracker"
        private const val ID = "id"
        private const val URL = "url"
        private const val BODY = "body"
        private const val CLASS_NAME = "className"
        private const val EXPIRATION = "expiration"
        private const val REQUEST_TYPE = "requestType"
    }
}
