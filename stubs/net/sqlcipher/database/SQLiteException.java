/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: every SQL error of the
 * replacement SQLiteDatabase comes out as this exception.
 */
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
