/*
 * Base for a table that is both a SQLite schema and a broadcast receiver for its own updates. The
 * constructor asks the subclass for its columns through buildFields, then registers for the action
 * "assistant.core." plus the table name, for example "assistant.core.users". createTable rebuilds
 * the table from those columns, getValues unpacks a received intent, and the queryDB overloads
 * read the first row of a content provider query into ContentValues.
 */
package assistant.core;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

public abstract class TableCreator extends BroadcastReceiver
{
    public String mReceiverName;
    public String mTableName;
    public String mKeyName = "action";
    public String mDisconnectedCode = "disconnected";
    public SQLiteDatabase mSQLiteDatabase;
    public static final String ProviderURI = "content://assistant.ui.provider";

    protected Context mContext;
    protected CmdMessenger mCmdMessenger;
    protected HashMap<String, String> mFieldMap = new HashMap<>();

    public TableCreator(Context cont, String tableName)
    {
        mTableName = tableName;
        mCmdMessenger = CoreDispatcher.createMessenger(cont);
        mContext = cont;
        // This runs the subclass override before the subclass constructor body, so buildFields
        // must not rely on fields that constructor sets.
        buildFields();
        mReceiverName = "assistant.core.";
        mContext.registerReceiver(this, new IntentFilter(mReceiverName+mTableName));

    }

    public CmdMessenger getMessenger()
    {
        return mCmdMessenger;
    }

    public void appendField(String name)
    {
        // Keyed by name, so appending a name twice keeps one column; the map does not keep append
        // order.
        mFieldMap.put(name, name);
    }

    abstract public void buildFields();

    abstract public void Init();

    abstract public void onDisconneted();

    protected ContentValues getValues(Intent intent)
    {
        // A disconnect is signalled by category: the subclass hook runs and null is returned, so
        // callers must check for null before using the values.
        if(intent.hasCategory(mDisconnectedCode))
        {
            onDisconneted();
            return null;
        }
        return intent.getParcelableExtra(mKeyName);
    }

    public void createTable(SQLiteDatabase db)
    {
        String strQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cursor = db.rawQuery(strQuery, new String[] { mTableName });//判断表是否存在
        if (cursor.getCount() > 0)
        {
            // Any existing table is dropped, so each call discards its rows.
            db.execSQL("DROP TABLE " + mTableName);
        }
        cursor.close();
        String strCreate = "create table " + mTableName + "(id integer primary key autoincrement";
        // Columns are untyped and come in HashMap order; for the user table the statement is like
        // "create table users(id integer primary key autoincrement,username,password,status)" with
        // the three names in any order.
        for (String name : mFieldMap.values())
        {
            strCreate += "," + name;
        }
        strCreate += ")";
        db.execSQL(strCreate);
    }

    public ContentValues queryDB(Uri uri, String colName)
    {//only the first match is read
        ContentValues vals = new ContentValues();
        Cursor cur = mContext.getContentResolver().query(uri, null, null, null, null);
        if (cur.getCount() > 0)
        {
            // A fresh cursor sits at position -1, so this moves to row 0; only that row is read,
            // and an empty result gives empty values.
            if (cur.getPosition() == -1)
                cur.moveToNext();
            // The column is read with getInt whatever its declared type.
            vals.put(colName, cur.getInt(cur.getColumnIndex(colName)));

        }
        cur.close();
        return vals;
    }

    public static ContentValues queryDB(Context context, Uri uri, String colName)
    {//only the first match is read
        ContentValues vals = new ContentValues();
        Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
        if (cur.getCount() > 0)
        {
            if (cur.getPosition() == -1)
                cur.moveToNext();
            vals.put(colName, cur.getInt(cur.getColumnIndex(colName)));

        }
        cur.close();
        return vals;
    }

    public ContentValues queryDB(Uri uri)
    {//only the first match is read
        ContentValues vals = new ContentValues();
        Cursor cur = mContext.getContentResolver().query(uri, null, null, null, null);
        if (cur.getCount() > 0)
        {
            if (cur.getPosition() == -1)
                cur.moveToNext();
            // Every column of the first row, including id, is copied under its own name as an int.
            for(int i = 0;i<cur.getColumnCount();i++)
            {
                String name = cur.getColumnName(i);
                vals.put(name, cur.getInt(cur.getColumnIndex(name)));
            }

        }
        cur.close();
        return vals;
    }

    public static ContentValues queryDB(Context context, Uri uri)
    {//only the first match is read
        ContentValues vals = new ContentValues();
        Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
        if (cur.getCount() > 0)
        {
            if (cur.getPosition() == -1)
                cur.moveToNext();
            for(int i = 0;i<cur.getColumnCount();i++)
            {
                String name = cur.getColumnName(i);
                vals.put(name, cur.getInt(cur.getColumnIndex(name)));
            }

        }
        cur.close();
        return vals;
    }
}
