/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, whose native libraries are built
 * for Android's C library and can't load on a JVM. It hands the SQL on to org.xerial:sqlite-jdbc
 * (SQLite with FTS5). It takes the key and does NOT encrypt: the file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.MatrixCursor;

import net.sqlcipher.Cursor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.sqlite.JDBC;

public class SQLiteDatabase {

    /** Stands for SQLCipher's cursor factory; this replacement makes its own cursors. */
    public interface CursorFactory {
    }

    private final Connection connection;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /** SQLCipher loads its native libraries here; sqlite-jdbc loads its own on first use. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(JDBC.createConnection("jdbc:sqlite:" + path, new Properties()));
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /** Runs the query and returns all of its rows in a cursor. */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; selectionArgs != null && i < selectionArgs.length; i++) {
                statement.setString(i + 1, selectionArgs[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                String[] columns = new String[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = meta.getColumnLabel(i + 1);
                }
                RowsCursor cursor = new RowsCursor(columns);
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    private static class RowsCursor extends MatrixCursor implements Cursor {
        RowsCursor(String[] columns) {
            super(columns);
        }
    }
}
