/*
 * Stand-in for the host platform: every row as a bean of the given class; columns fill the fields
 * of the same name (case-insensitive), text turning into the field's type.
 */
package nc.jdbc.framework.processor;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFBoolean;
import nc.vo.pub.lang.UFDate;
import nc.vo.pub.lang.UFDateTime;

public class BeanListProcessor implements ResultSetProcessor {

	private static final long serialVersionUID = 1L;

	private final Class<?> beanClass;

	public BeanListProcessor(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	@Override
	public Object handleResultSet(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		Field[] fields = new Field[meta.getColumnCount() + 1];
		for (int i = 1; i < fields.length; i++) {
			fields[i] = SuperVO.findField(beanClass, meta.getColumnLabel(i));
		}
		List<Object> list = new ArrayList<Object>();
		while (rs.next()) {
			try {
				Object bean = beanClass.getDeclaredConstructor().newInstance();
				for (int i = 1; i < fields.length; i++) {
					if (fields[i] != null) {
						fields[i].set(bean, toFieldValue(rs.getObject(i), fields[i].getType()));
					}
				}
				list.add(bean);
			} catch (ReflectiveOperationException e) {
				throw new SQLException("cannot fill " + beanClass.getName(), e);
			}
		}
		return list;
	}

	private static Object toFieldValue(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String text = value.toString();
		if (type == UFDateTime.class) {
			return new UFDateTime(text);
		} else if (type == UFDate.class) {
			return new UFDate(text);
		} else if (type == UFBoolean.class) {
			return UFBoolean.valueOf(text);
		} else if (type == Integer.class || type == int.class) {
			return Integer.valueOf(text);
		} else if (type == Long.class || type == long.class) {
			return Long.valueOf(text);
		}
		return text;
	}
}
