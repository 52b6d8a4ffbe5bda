/*
 * Stand-in for the host platform: the base of every value object. Attributes are the fields of
 * the subclass, read and written by name (case-insensitive); the status is transient so that
 * Gson writes nothing beyond the subclass's own fields.
 */
package nc.vo.pub;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class SuperVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient int status = 0;

	public String getTableName() {
		return null;
	}

	public String getPKFieldName() {
		return null;
	}

	public String getParentPKFieldName() {
		return null;
	}

	public IVOMeta getMetaData() {
		return null;
	}

	public String getPrimaryKey() {
		return (String) getAttributeValue(getPKFieldName());
	}

	public void setPrimaryKey(String key) {
		setAttributeValue(getPKFieldName(), key);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getAttributeValue(String name) {
		Field field = findField(getClass(), name);
		try {
			return field == null ? null : field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setAttributeValue(String name, Object value) {
		Field field = findField(getClass(), name);
		if (field == null) {
			return;
		}
		try {
			field.set(this, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The attribute fields of a bean class: instance fields that are neither static nor transient.
	 */
	public static List<Field> attributeFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	public static Field findField(Class<?> clazz, String name) {
		if (name == null) {
			return null;
		}
		for (Field f : attributeFields(clazz)) {
			if (f.getName().equalsIgnoreCase(name)) {
				return f;
			}
		}
		return null;
	}
}
