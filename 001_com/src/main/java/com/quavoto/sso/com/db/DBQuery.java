/*
 * Runs SQL written with ":name" placeholders over JDBC and returns rows as maps from column name
 * to value. init parses the placeholders once per setSQL. It swaps each one for "?" and records
 * the names in order. Each query or update method calls init first, builds a PreparedStatement
 * whose values are looked up by those names in the caller's map and bound by Java type in
 * setParameter, then executes it. Each column is read through getColumnValue by its JDBC type. The
 * sql, exeSql, paramNames and parsed fields are shared state. Statements and result sets are
 * released in finally blocks, and SQLException is wrapped in DBQueryException.
 */
package com.quavoto.sso.com.db;

import com.quavoto.com.util.Util;
import com.quavoto.sso.com.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL 생성과 query/update 및 각종 convert를 수행하는 class<br>
 * 복잡한 logic 처리에는 부적합<br>
 */
public class DBQuery {
	/**
	 * Only lowercase letters, digits and underscore follow the colon, so ":userId" binds just
	 * ":user" and leaves "Id" in the SQL text. A colon inside a quoted string literal, such as
	 * '12:30', is not a parameter: an even number of quotes must follow it.
	 */
	private static final Pattern PARAM_PATTERN = Pattern.compile("([:][a-z_0-9]+)(?=(?:[^']*'[^']*')*[^']*$)");
	/**
	 * Raw SQL with ":name" placeholders, as passed to setSQL.
	 */
	private String sql;
	/**
	 * The SQL actually prepared: sql with each placeholder replaced by "?", built by init.
	 */
	private String exeSql;
	/**
	 * Placeholder names without the colon, in order of appearance; the name at index i binds to
	 * "?" number i+1, and a name used twice appears twice.
	 */
	private String[] paramNames;
	/**
	 * Set once by init; setSQL resets it so that the new SQL is parsed.
	 */
	private boolean parsed = false;
	
	public DBQuery() {
		super();
	}
	
	public DBQuery(String sql) {
		this();
		setSQL(sql);
	}

	/**
	 * SQL을 assign한다.
	 * @param sql SQL
	 */
	public void setSQL(String sql) {
		this.sql = sql;
		this.parsed = false;
	}
	
	/**
	 * Example: "where a.user_id = :user_id and b.sp_id = :sp_id" gives exeSql "where a.user_id = ?
	 * and b.sp_id = ?" and paramNames ["user_id", "sp_id"]; SQL without placeholders gives an
	 * empty array.
	 */
	public void init() {
		if (parsed) {
			return;
		}

		Matcher matcher = PARAM_PATTERN.matcher(sql);
		List paramNames = new ArrayList();
		
		while(matcher.find()) {
			String group = matcher.group();
			
			// Drops the leading colon so the name matches a map key such as "user_id".
			group = group.substring(1);
			
			paramNames.add(group);
		}
		
		// replaceAll resets the matcher and rewrites the same matches found above, so the count of
		// "?" always equals paramNames.length.
		this.exeSql = matcher.replaceAll("?");
		this.paramNames = (String[])paramNames.toArray(new String[0]);
		
		parsed = true;
	}
	
	/**
	 * Returns the first column of the first row, or null when there is no row; a null column value
	 * also gives null, and later rows are ignored.
	 */
	public Object queryOneObject(Connection conn, Map parameter) throws DBQueryException {
		init();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Object result = null;
		
		try {
			// prepared statment 생성
			pstmt = createQueryPreparedStatment(conn, parameter);
			
			// query 실행
			rs = pstmt.executeQuery();
			
			// result 생성
			result = getOneObject(rs);
		} catch(SQLException e) {
			throw new DBQueryException(e);
		} finally {
			// 연결 해제
			Util.release(pstmt);
			Util.release(rs);
		}
		
		return result;
	}

	/**
	 * Returns the first row as a column-name map, or null when the query finds no row.
	 */
	public Map queryOneRow(Connection conn, Map parameter) throws DBQueryException {
		init();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map result = null;
		
		try {
			// prepared statment 생성
			pstmt = createQueryPreparedStatment(conn, parameter);
			
			// query 실행
			rs = pstmt.executeQuery();
			
			// result 생성
			result = getOneResult(rs);
		} catch(SQLException e) {
			throw new DBQueryException(e);
		} finally {
			// 연결 해제
			Util.release(pstmt);
			Util.release(rs);
		}
		
		return result;
	}
	
	/**
	 * SQL을 수행한다.
	 * @param conn Connection
	 * @param parameter 넘어온 파라메터(format은 : + name, 즉 :user_id 이런 식이다.)
	 * @return array of Map
	 */
	public Map[] query(Connection conn, Map parameter) throws DBQueryException {
		// Returns every row; with no rows the array is empty, not null.
		init();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List result = null;
		
		try {
			// prepared statment 생성
			pstmt = createQueryPreparedStatment(conn, parameter);
			
			// query 실행
			rs = pstmt.executeQuery();
			
			// result 생성
			result = parseResultSet(rs);
		} catch(SQLException e) {
			throw new DBQueryException(e);
		} finally {
			// 연결 해제
			Util.release(pstmt);
			Util.release(rs);
		}
		
		return (Map[])result.toArray(new Map[0]);
	}
	
	/**
	 * Paging: absolute(skipCnt) puts the cursor on row skipCnt, so the next call to next() reads
	 * row skipCnt+1. This works because createQueryPreparedStatment makes a scrollable statement.
	 * Example: skipCnt 20 and maxResults 10 return rows 21 to 30. A skipCnt past the last row
	 * yields an empty array.
	 */
	public Map[] query(Connection conn, Map parameter, int skipCnt, int maxResults) throws DBQueryException {
		init();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List result = null;
		
		try {
			// prepared statment 생성
			pstmt = createQueryPreparedStatment(conn, parameter);
			
			// query 실행
			rs = pstmt.executeQuery();
			
			// skip
			if (skipCnt > 0) {
				rs.absolute(skipCnt);
			}
			
			// result 생성(skip 된 상태에서 max result만큼만 parsing)
			result = parseResultSet(rs, maxResults);
		} catch(SQLException e) {
			e.printStackTrace();
			throw new DBQueryException(e);
		} finally {
			// 연결 해제
			Util.release(pstmt);
			Util.release(rs);
		}
		
		return (Map[])result.toArray(new Map[0]);
	}
	
	
	/**
	 * Returns the affected row count from executeUpdate; the statement is forward-only because no
	 * cursor movement is needed.
	 */
	public int update(Connection conn, Map parameter) throws DBQueryException {
		init();
		
		PreparedStatement pstmt = null;
		
		try {
			// prepared statment 생성
			pstmt = createPreparedStatment(conn, parameter);
			
			// query 실행
			return pstmt.executeUpdate();
		} catch(SQLException e) {
			throw new DBQueryException(e);
		} finally {
			// 연결 해제
			Util.release(pstmt);
		}
	}
	
	
	

	/**
	 * Values are collected in paramNames order, so a key missing from the map becomes null and is
	 * bound with setNull. The map is only read when the SQL has placeholders. The
	 * scroll-insensitive, read-only type is what lets the paged query call absolute.
	 */
	protected PreparedStatement createQueryPreparedStatment(Connection conn, Map parameter) throws SQLException {
		List param = new ArrayList();
		
		if (paramNames != null && paramNames.length > 0) {
			for (int i = 0 ; i < paramNames.length ; i++) {
				param.add(parameter.get(paramNames[i]));
			}
		}
		
		PreparedStatement pstmt = conn.prepareStatement(exeSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		if (param.size() > 0) {
			setParameter(pstmt, param.toArray());
		}
		
		// Logs the prepared SQL with the bound values in order.
		Logger.debugProc(exeSql, param.toArray());
		
		return pstmt;
	}
	
	
	/**
	 * Same binding as createQueryPreparedStatment but with the default statement type, used by
	 * update.
	 */
	protected PreparedStatement createPreparedStatment(Connection conn, Map parameter) throws SQLException {
		List param = new ArrayList();
		
		if (paramNames != null && paramNames.length > 0) {
			for (int i = 0 ; i < paramNames.length ; i++) {
				param.add(parameter.get(paramNames[i]));
			}
		}
		
		PreparedStatement pstmt = conn.prepareStatement(exeSql);
		
		if (param.size() > 0) {
			setParameter(pstmt, param.toArray());
		}
		
		Logger.debugProc(exeSql, param.toArray());
		
		return pstmt;
	}
	
	
	/**
	 * Reads only column 1 of the first row.
	 */
	protected Object getOneObject(ResultSet rs) throws SQLException {
		ResultSetMetaData metadata = rs.getMetaData();
		
		// first rs
		if (rs.next()) {
			String colName = metadata.getColumnName(1);
			int colType = metadata.getColumnType(1);
			// The display size is what getColumnValue uses to choose stream reading for long
			// character columns.
			int colLength = metadata.getColumnDisplaySize(1);
			
			return getColumnValue(rs, colName, colType, colLength);
		}
		
		return null;
	}

	
	/**
	 * Only the first row is read; the rest of the result set is left unread.
	 */
	protected Map getOneResult(ResultSet rs) throws SQLException {
		ResultSetMetaData metadata = rs.getMetaData();
		int colCnt = metadata.getColumnCount();

		// first rs
		if (rs.next()) {
			// Keys come from getColumnName, so two columns with the same name (for example from a
			// join) share one key and the later put wins.
			Map row = new HashMap();
			
			for (int i = 1 ; i <= colCnt ; i++) {
				String colName = metadata.getColumnName(i);
				int colType = metadata.getColumnType(i);
				int colLength = metadata.getColumnDisplaySize(i);

				Object value = getColumnValue(rs, colName, colType, colLength);
				
				row.put(colName, value);
			}
			
			return row;
		}
		
		return null;
	}
	
	
	/**
	 * result set을 parsing한다.
	 * @param rs result set
	 * @return row Map의 List
	 */
	protected List parseResultSet(ResultSet rs) throws SQLException {
		List result = new ArrayList();
		
		ResultSetMetaData metadata = rs.getMetaData();
		
		int colCnt = metadata.getColumnCount();

		while(rs.next()) {
			Map row = new HashMap();
			
			for (int i = 1 ; i <= colCnt ; i++) {
				String colName = metadata.getColumnName(i);
				int colType = metadata.getColumnType(i);
				int colLength = metadata.getColumnDisplaySize(i);

				Object value = getColumnValue(rs, colName, colType, colLength);
				
				row.put(colName, value);
			}
			
			result.add(row);
		}
		
		return result;
	}
	
	
	/**
	 * Reads at most maxResults rows from the current cursor position; zero or a negative
	 * maxResults gives an empty list.
	 */
	protected List parseResultSet(ResultSet rs, int maxResults) throws SQLException {
		List result = new ArrayList();
		
		ResultSetMetaData metadata = rs.getMetaData();
		
		int colCnt = metadata.getColumnCount();
		int cnt = 0;
		
		// next() runs before the count check, so when the limit is hit the cursor has already
		// moved one row past the last row returned.
		while(rs.next() && cnt++ < maxResults) {
			Map row = new HashMap();
			
			for (int i = 1 ; i <= colCnt ; i++) {
				String colName = metadata.getColumnName(i);
				int colType = metadata.getColumnType(i);
				int colLength = metadata.getColumnDisplaySize(i);

				Object value = getColumnValue(rs, colName, colType, colLength);
				
				row.put(colName, value);
			}
			
			result.add(row);
		}
		
		return result;
	}
	
	public static void main(String args[]) throws Exception {
		String sql = "select a.group_id, a.group_nm, b.sp_id from user_group a, group_sp b where a.user_id = :user_id and b.sp_id = :sp_id ";
		
		sql = "select a.group_id, a.group_nm, b.sp_id from user_group a, group_sp b";

		DBQuery q = new DBQuery();
		q.setSQL(sql);
		Map parameter = new HashMap();
		parameter.put("user_id", "sample_user");
		parameter.put("sp_id", "http://yahoo.co.kr");
		q.createPreparedStatment(null, parameter);

	}

	
	/** 
	 * prepared statement setting.<br>
	 * object의 종류에 따라 적절한 setting 함수
	 * 를 call 한다.
	 */
	private void setParameter(PreparedStatement pstmt, Object[] param) throws SQLException {
		// JDBC parameter indexes start at 1, hence i + 1 throughout.
		if (param == null) {
			return;
		}
		
		for (int i = 0 ; i < param.length ; i++) {
			Object obj = param[i];
			
			if (obj == null) {
				// A null value is bound with setNull and Types.NULL whatever the column type.
				pstmt.setNull(i + 1, Types.NULL);
			} else if (obj instanceof String) {
				setString(pstmt, i + 1, (String)obj);
			} else if (obj instanceof java.sql.Timestamp)  {
				pstmt.setTimestamp(i + 1, (java.sql.Timestamp)obj);
			} else if (obj instanceof java.sql.Date || obj instanceof java.util.Date) {
				java.sql.Timestamp timestamp = new java.sql.Timestamp(((java.util.Date)obj).getTime());
				pstmt.setTimestamp(i + 1, timestamp);
			} else if (obj instanceof byte[]) {
				byte[] data = (byte[])obj;
				// Byte arrays are sent as a stream with their exact length.
				pstmt.setBinaryStream(i + 1, new ByteArrayInputStream(data), data.length);
			} else if (obj instanceof Short) {
				pstmt.setShort(i + 1, ((Short)obj).shortValue());
			} else if (obj instanceof Integer) {
				pstmt.setInt(i + 1, ((Integer)obj).intValue());
			} else if (obj instanceof Long) {
				pstmt.setLong(i + 1, ((Long)obj).longValue());
			} else if (obj instanceof Double) {
				pstmt.setDouble(i + 1, ((Double)obj).doubleValue());
			} else if (obj instanceof Float) {
				pstmt.setFloat(i + 1, ((Float)obj).floatValue());
			} else if (obj instanceof Boolean) {
				pstmt.setBoolean(i + 1, ((Boolean)obj).booleanValue());
			} else {
				// Types not listed above, such as BigDecimal, go to setObject.
				pstmt.setObject(i + 1, obj);
			}
		}
	}
	
	
	/** 
	 * input string의 length가 500 이상이면 setCharacterStream을
	 * 사용한다. <br>
	 */
	private void setString(PreparedStatement pstmt, int index, String value) throws SQLException {
		// Example: a 499-character value uses setString and a 500-character value is streamed
		// through a StringReader; null also goes to setString.
		if (value == null || value.length() < 500) {
			pstmt.setString(index, value);
		} else {
			pstmt.setCharacterStream(index, new StringReader(value), value.length());
		}
	}
	
	
	/**
	 * column type별로 getXXX call을 별도 한다.
	 */
	private Object getColumnValue(ResultSet rs, String columnName, int columnType, int size) throws SQLException {
		Object result = null;
		
		if (Types.CHAR == columnType || Types.VARCHAR == columnType || Types.LONGVARCHAR == columnType) {
			// string일 때의 처리 
			if (size > 1000) {
				Reader in = null;
				
				try {
					in = rs.getCharacterStream(columnName);
					
					if (in != null) {
						StringBuffer reBuf = new StringBuffer();
						char[] buffer = new char[512];
						int i = 0;
						
						// read returns -1 at end of stream; every positive count of chars is
						// appended.
						while((i = in.read(buffer)) > -1) {
							reBuf.append(buffer, 0, i);
						}
						
						result = reBuf.toString();
					} else {
						result = null;
					}
				} catch(Throwable t) {
					// Any failure is rethrown as an SQLException carrying only the message, not
					// the original cause.
					t.printStackTrace();
					throw new SQLException(t.getMessage());
				} finally {
					Util.release(in);
				}
				
			} else {
				result = rs.getString(columnName);
			}
		} else if (Types.BINARY == columnType || Types.VARBINARY == columnType || Types.LONGVARBINARY == columnType) {
			// byte array일 때의 처리
			result = rs.getBytes(columnName);
		} else if (Types.TINYINT == columnType || Types.SMALLINT == columnType) {
			// The numeric getters return 0 for SQL NULL, so wasNull tells a null number from 0.
			// DECIMAL and NUMERIC use getBigDecimal and keep null.
			short value = rs.getShort(columnName);
			result = rs.wasNull() ? null : new BigDecimal(value);
		} else if (Types.INTEGER == columnType) {
			int value = rs.getInt(columnName);
			result = rs.wasNull() ? null : new BigDecimal(value);
		} else if (Types.BIGINT == columnType) {
			long value = rs.getLong(columnName);
			result = rs.wasNull() ? null : new BigDecimal(value);
		} else if (Types.REAL == columnType) {
			float value = rs.getFloat(columnName);
			result = rs.wasNull() ? null : new BigDecimal(value);
		} else if (Types.FLOAT == columnType || Types.DOUBLE == columnType) {
			double value = rs.getDouble(columnName);
			result = rs.wasNull() ? null : new BigDecimal(value);
		} else if (Types.DECIMAL == columnType || Types.NUMERIC == columnType) {
			result = rs.getBigDecimal(columnName);
		} else if (Types.DATE == columnType) {
			// Date and time columns are returned as the java.sql types from the driver.
			result = rs.getDate(columnName);
		} else if (Types.TIME == columnType) {
			result = rs.getTime(columnName);
		} else if (Types.TIMESTAMP == columnType) {
			result = rs.getTimestamp(columnName);
		} else if (Types.BLOB == columnType) {
			try {
				// A null BLOB gives an empty byte array, not null, unlike the BINARY branch, which
				// returns null.
				result = convertBlobToByteArray(rs.getBlob(columnName));
			} catch(Throwable t) {
				throw new SQLException(t.getMessage());
			}
		} else if (Types.CLOB == columnType) {
			try {
				// A null CLOB gives an empty string, not null.
				result = convertClobToString(rs.getClob(columnName));
			} catch(Throwable e) {
				throw new SQLException(e.getMessage());
			}
		} else {
			// Types not handled above, such as BIT or BOOLEAN, are logged with the column name and
			// type code and mapped to null.
			Logger.warnProc(new StringBuffer("not supported column type : ").append(columnName).append("(").append(columnType).append(")").toString());
			
			result = null;
		}
		
		return result;
	}

	
	/**
	 * Copies the whole BLOB into memory in 256-byte reads; the result is byte[0] for null.
	 */
	private byte[] convertBlobToByteArray(Blob blob) throws Exception {
		if (blob == null) {
			return new byte[0];
		}
		
		ByteArrayOutputStream bout = null;
		InputStream bin = null;
		
		try {
			bin = blob.getBinaryStream();
		
			bout = new ByteArrayOutputStream();
			int readSize = 0;
			byte[] buffer = new byte[256];
			
			readSize = bin.read(buffer);
			
			while(readSize != -1) {
				bout.write(buffer, 0, readSize);
				readSize = bin.read(buffer);
			}
			
			return bout.toByteArray();
		} finally {
			Util.release(bout);
			Util.release(bin);
		}
	}
	
	
	/**
	 * Copies the whole CLOB into a String in 256-char reads; the result is "" for null.
	 */
	private String convertClobToString(Clob clob) throws Exception {
		if (clob == null) {
			return "";
		}
		
		StringBuffer result = null;
		Reader reader = null;
		
		try {
			result = new StringBuffer();
			reader = clob.getCharacterStream();
			
			int readSize = 0;
			char buffer[] = new char[256];

			readSize = reader.read(buffer);

			while (readSize != -1) {
				for(int i = 0 ; i < readSize ; i++) {
					result.append(buffer[i]);
				}
				
				readSize = reader.read(buffer);
			}
		} finally {
			Util.release(reader);
		}
		
		return result.toString();
	}
}
