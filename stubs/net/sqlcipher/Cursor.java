/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor, whose native library can't load on a JVM:
 * the cursor type that net.sqlcipher.database.SQLiteDatabase.rawQuery returns.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
