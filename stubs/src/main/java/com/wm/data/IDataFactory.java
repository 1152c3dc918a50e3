package com.wm.data;

import java.util.ArrayList;

/**
 * Stand-in for the Integration Server's document factory.
 */
public class IDataFactory {

	public static IData create() {
		return new Document();
	}

	/** An ordered list of key/value pairs. */
	private static final class Document implements IData {

		private final ArrayList m_keys = new ArrayList();
		private final ArrayList m_values = new ArrayList();

		public IDataCursor getCursor() {
			return new Cursor();
		}

		private final class Cursor implements IDataCursor {

			private int m_position = -1;

			public boolean first(String i_key) {
				m_position = m_keys.indexOf(i_key);
				return m_position != -1;
			}

			public boolean next() {
				if (m_position + 1 < m_keys.size()) {
					m_position++;
					return true;
				}
				m_position = m_keys.size();
				return false;
			}

			public String getKey() {
				return isOnPair() ? (String) m_keys.get(m_position) : null;
			}

			public Object getValue() {
				return isOnPair() ? m_values.get(m_position) : null;
			}

			public void insertAfter(String i_key, Object i_value) {
				m_position = Math.min(m_position + 1, m_keys.size());
				m_keys.add(m_position, i_key);
				m_values.add(m_position, i_value);
			}

			public void destroy() {
				m_position = -1;
			}

			private boolean isOnPair() {
				return m_position >= 0 && m_position < m_keys.size();
			}

			/**
			 * The Integration Server's IDataCursor declares setValue and delete as public methods;
			 * this stub keeps them package-private, so outside code reaches them only through
			 * IDataUtil.put and remove.
			 */
			void setValue(Object i_value) {
				m_values.set(m_position, i_value);
			}

			void delete() {
				m_keys.remove(m_position);
				m_values.remove(m_position);
				m_position--;
			}
		}
	}

	/** Replaces the value of the pair the cursor stands on. */
	static void setValue(IDataCursor i_cursor, Object i_value) {
		((Document.Cursor) i_cursor).setValue(i_value);
	}

	/** Removes the pair the cursor stands on. */
	static void delete(IDataCursor i_cursor) {
		((Document.Cursor) i_cursor).delete();
	}
}
