/*
 * Every public method first calls prepare, which creates the class's table once per helper.
 * values() turns an object into columns, and findAllByWhere rebuilds objects through read(); both
 * walk the field list from fields(). save() looks up an existing row by the @Unique field, then
 * either calls update() or inserts and writes the new row id back into the object. The public
 * methods are synchronized, so calls from several threads run one at a time.
 */
package cc.zuv.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small object mapper over SQLite: a table for each class (its @Table name, else its simple
 * name), a column for each field, named as the field. int, long, byte and boolean (0/1) are
 * stored as integers, String as text, any other type as JSON text. The int field "id" is the row
 * key; a field marked @Unique makes save() update the row that holds the same value.
 */
public class DbHelper {

	/**
	 * Names both the key column and the int field holding the row id; set() writes that field, so
	 * a mapped class must declare it itself.
	 */
	private static final String KEY = "id";

	private final SQLiteDatabase db;
	private final Gson gson = new Gson();
	/**
	 * Never cleared, so each class's create statement runs at most once per helper.
	 */
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	/**
	 * Opens or creates the database file; a different version drops every table, which are made
	 * again from the classes on first use.
	 */
	public DbHelper(String path, int version) {
		db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// A new file reports version 0, so any other version runs this step on an empty schema.
		if (db.getVersion() != version) {
			// Names are collected and the cursor closed before any table is dropped; SQLite's own
			// tables and android_metadata are kept.
			List<String> tables = new ArrayList<String>();
			Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name<>'android_metadata'", null);
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
			cursor.close();
			for (String table : tables) {
				db.execSQL("drop table if exists \"" + table + "\"");
			}
			db.setVersion(version);
		}
	}

	public synchronized void save(Object obj) {
		Class<?> cls = obj.getClass();
		prepare(cls);
		Field unique = null;
		// With several @Unique fields, the last one that fields() returns is used.
		for (Field field : fields(cls)) {
			if (field.isAnnotationPresent(Unique.class)) {
				unique = field;
			}
		}
		if (unique != null) {
			// The value comes from values(), so a boolean is matched as 1 or 0.
			Cursor cursor = db.query(table(cls), new String[] { KEY }, unique.getName() + "=?",
					new String[] { String.valueOf(values(obj).get(unique.getName())) }, null, null, null);
			boolean found = cursor.moveToFirst();
			int id = found ? cursor.getInt(0) : 0;
			cursor.close();
			// The existing row's id goes into obj, so update() overwrites that row instead of
			// inserting a duplicate.
			if (found) {
				set(obj, KEY, id);
				update(obj);
				return;
			}
		}
		ContentValues values = values(obj);
		// Without id, the autoincrement key picks the row id, which insert returns and is written
		// back into obj (-1 if the insert failed).
		values.remove(KEY);
		set(obj, KEY, (int) db.insert(table(cls), null, values));
	}

	public synchronized void update(Object obj) {
		prepare(obj.getClass());
		ContentValues values = values(obj);
		// Every column, id included, is rewritten on the row with obj's id; with no such row
		// nothing changes.
		db.update(table(obj.getClass()), values, KEY + "=?", new String[] { values.getAsString(KEY) });
	}

	public synchronized void delete(Object obj) {
		prepare(obj.getClass());
		db.delete(table(obj.getClass()), KEY + "=?", new String[] { values(obj).getAsString(KEY) });
	}

	public synchronized void deleteByWhere(Class<?> cls, String where, String... args) {
		prepare(cls);
		db.delete(table(cls), where, args);
	}

	/**
	 * @param limit SQLite's "count" or "offset,count"
	 */
	public synchronized <T> List<T> findAllByWhere(Class<T> cls, String where, String orderBy, String limit, String... args) {
		prepare(cls);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(cls), null, where, args, null, null, orderBy, limit);
		try {
			// Each row becomes an instance from the no-argument constructor; missing or NULL
			// columns keep the value that constructor set, and the cursor is closed even on
			// failure.
			while (cursor.moveToNext()) {
				T obj = cls.getDeclaredConstructor().newInstance();
				for (Field field : fields(cls)) {
					int column = cursor.getColumnIndex(field.getName());
					if (column >= 0 && !cursor.isNull(column)) {
						field.set(obj, read(cursor, column, field));
					}
				}
				list.add(obj);
			}
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private Object read(Cursor cursor, int column, Field field) {
		Class<?> type = field.getType();
		if (type == int.class) {
			return cursor.getInt(column);
		} else if (type == long.class) {
			return cursor.getLong(column);
		} else if (type == byte.class) {
			return (byte) cursor.getInt(column);
		} else if (type == boolean.class) {
			return cursor.getInt(column) != 0;
		} else if (type == String.class) {
			return cursor.getString(column);
		}
		// Other types are parsed with the field's generic type, so a List<String> field keeps its
		// element type.
		return gson.fromJson(cursor.getString(column), field.getGenericType());
	}

	private ContentValues values(Object obj) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(obj.getClass())) {
				Object value = field.get(obj);
				Class<?> type = field.getType();
				if (value == null) {
					values.putNull(field.getName());
				} else if (type == boolean.class) {
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				} else if (type.isPrimitive() || type == String.class) {
					// Numbers go in as text; SQLite stores numeric text in an integer column as an
					// integer.
					values.put(field.getName(), value.toString());
				} else {
					values.put(field.getName(), gson.toJson(value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private void prepare(Class<?> cls) {
		if (created.contains(cls)) {
			return;
		}
		// Example: class Note { int id; String title; @Unique long code; } gives create table if
		// not exists "Note" (id integer primary key autoincrement, title text, code integer
		// unique).
		StringBuilder sql = new StringBuilder("create table if not exists \"").append(table(cls))
				.append("\" (").append(KEY).append(" integer primary key autoincrement");
		for (Field field : fields(cls)) {
			if (field.getName().equals(KEY)) {
				continue;
			}
			Class<?> type = field.getType();
			boolean integer = type == int.class || type == long.class || type == byte.class || type == boolean.class;
			sql.append(", ").append(field.getName()).append(integer ? " integer" : " text");
			if (field.isAnnotationPresent(Unique.class)) {
				sql.append(" unique");
			}
		}
		db.execSQL(sql.append(")").toString());
		created.add(cls);
	}

	private static String table(Class<?> cls) {
		Table table = cls.getAnnotation(Table.class);
		return table != null ? table.name() : cls.getSimpleName();
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			int mod = field.getModifiers();
			// Inherited fields are not mapped; the kept ones are made accessible for reflection.
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private static void set(Object obj, String name, int value) {
		try {
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(obj, value);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
