// Stand-in for xUtils 2's DbUtils (not served by any registry here), on Android's SQLite: an
// entity's table is its simple class name, its columns are its fields, its primary key the field
// marked @Id; every value is bound as a parameter.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private static final String DEFAULT_DB_NAME = "xUtils.db";
	private final SQLiteDatabase database;
	private boolean allowTransaction = false;

	private DbUtils(File file) {
		file.getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/**
	 * A new database handle opens on each call; xUtils keeps one DbUtils per database path and
	 * returns it again.
	 */
	public static DbUtils create(Context context) {
		return new DbUtils(context.getDatabasePath(DEFAULT_DB_NAME));
	}

	public static DbUtils create(Context context, String dir, String name) {
		return new DbUtils(new File(dir, name));
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		// The table is the class's simple name, whereas xUtils without @Table uses the full class
		// name with dots as underscores, so tables written by xUtils are not found here.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(entityType.getSimpleName()).append(" (");
		List<Field> fields = columns(entityType);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
			// Only an @Id field becomes the key; xUtils also takes a field named id or _id, and
			// makes an integer id auto-increment.
			if (field.isAnnotationPresent(Id.class)) {
				sql.append(" PRIMARY KEY");
			}
		}
		exec(sql.append(')').toString(), new Object[0]);
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		if (tableExists(entityType)) {
			exec("DELETE FROM " + entityType.getSimpleName(), new Object[0]);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		Class<?> entityType = entities.get(0).getClass();
		createTableIfNotExist(entityType);
		List<Field> fields = columns(entityType);
		StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(entityType.getSimpleName()).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName());
			marks.append(i == 0 ? "?" : ", ?");
		}
		sql.append(") VALUES (").append(marks).append(')');
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				Object[] args = new Object[fields.size()];
				for (int i = 0; i < args.length; i++) {
					Object value = fields.get(i).get(entity);
					args[i] = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
				}
				exec(sql.toString(), args);
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query((Class<T>) selector.getEntityType(), selector.whereClause(), selector.whereArgs(), "");
	}

	public <T> T findFirst(Selector selector) throws DbException {
		@SuppressWarnings("unchecked")
		List<T> found = query((Class<T>) selector.getEntityType(), selector.whereClause(), selector.whereArgs(), " LIMIT 1");
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		for (Field field : columns(entityType)) {
			if (field.isAnnotationPresent(Id.class)) {
				return findFirst(Selector.from(entityType).where(field.getName(), "=", idValue));
			}
		}
		throw new DbException(new IllegalArgumentException(entityType + " has no @Id field"));
	}

	private <T> List<T> query(Class<T> entityType, String where, String[] args, String limit) throws DbException {
		if (!tableExists(entityType)) {
			return null;
		}
		List<Field> fields = columns(entityType);
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName());
		}
		sql.append(" FROM ").append(entityType.getSimpleName()).append(where).append(limit);
		List<T> result = new ArrayList<T>();
		try (Cursor cursor = database.rawQuery(sql.toString(), args)) {
			while (cursor.moveToNext()) {
				T entity = entityType.getDeclaredConstructor().newInstance();
				for (int i = 0; i < fields.size(); i++) {
					fields.get(i).set(entity, read(cursor, i, fields.get(i).getType()));
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	private boolean tableExists(Class<?> entityType) throws DbException {
		try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { entityType.getSimpleName() })) {
			return cursor.moveToFirst();
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql, Object[] args) throws DbException {
		try {
			database.execSQL(sql, args);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityType.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		return type == double.class || type == float.class ? "REAL" : "INTEGER";
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class) {
			return cursor.getInt(index);
		} else if (type == long.class) {
			return cursor.getLong(index);
		} else if (type == double.class) {
			return cursor.getDouble(index);
		} else if (type == float.class) {
			return cursor.getFloat(index);
		}
		// Fields other than String, int, long, double and float are read as booleans, so boxed
		// numbers or dates fail with a DbException; xUtils converts those types.
		return cursor.getInt(index) != 0;
	}
}
