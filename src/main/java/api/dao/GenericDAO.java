/*
 * Maps GenericModel objects to rows of one table for a subclass, which supplies the conversions:
 * model2db builds ContentValues for writes, db2model turns the current cursor row into a model,
 * and parseBindInsert fills a compiled statement for bulk inserts. Most read methods share one
 * pattern. They build a where or order-by string, ask the DAO base class for a cursor, pass each
 * row through db2modelTry, then close the cursor and return a list or a single model. The helpers
 * at the end convert column values and model values in matching pairs, storing null as 0 or an
 * empty string.
 */
package api.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import api.model.GenericModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Simplifica as chamadas aos metodos de DAO, para usas em modelos simples, como cadastros comuns do CRUD 
 *
 */
public abstract class GenericDAO extends DAO {
	
	public GenericDAO(Context context, String nomeTable) {
		super(context, nomeTable);
	}

	/**
	 * Converte o model para banco e inclui
	 */
	public long insert(GenericModel model) {
		// The subclass's model2db decides which columns are written, and the returned long comes
		// straight from DAO.insert.
		return super.insert(this.model2db(model));
	}

	/**
	 * Insere em lote
	 */
	public void insertBatch(Collection<? extends GenericModel> models) {
		// A null or empty collection returns before any conversion, so no batch call reaches the
		// base class.
		if(models == null || models.size() == 0)
			return;
		Collection<ContentValues> values = new HashSet<ContentValues>();
		for(GenericModel data: models) {
			values.add(this.model2db(data));
		}
		super.insertBatchContentValues(values);
	}

	/**
	 * Reuses one compiled statement for every item inside a single transaction, so the SQL is
	 * compiled once; sql must contain the placeholders that parseBindInsert fills.
	 */
	protected void insertBatchInBind(String sql, List<GenericModel> itensSemInserir) {
		this.database.beginTransaction();
		SQLiteStatement st = this.database.compileStatement(sql);
		for(GenericModel itemParaInserir: itensSemInserir) {
			// A null return from parseBindInsert skips the item without executing; otherwise the
			// row is inserted and the bindings cleared, so values from this item cannot carry into
			// the next one.
			if(this.parseBindInsert(st, itemParaInserir) != null) {
				st.executeInsert();
				st.clearBindings();
			}
		}
		// Marking the transaction successful before endTransaction is what commits the inserts;
		// ending without it rolls them back.
		this.database.setTransactionSuccessful();
		this.database.endTransaction();

	}
	
	/**
	 * Converte o model para banco e altera
	 */
	synchronized public void update(GenericModel model) {
		// Synchronized on this DAO instance, so two threads cannot run this overload at once; any
		// failure in conversion or update is printed and swallowed, and the caller gets no signal.
		try {
			super.update(model.getId(), this.model2db(model));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void update(Integer id, GenericModel model) {
		// Unboxing a null id throws NullPointerException before model2db runs; the model's own id
		// is not used here.
		super.update(id.intValue(), this.model2db(model));
	}
	
	public void delete(GenericModel model) {
		super.delete(model.getId());
	}
	
	public GenericModel select(long id) {
		Cursor c = super.selectByCursor(id);
		// db2modelTry returns null for a null or empty cursor, so a missing id yields null rather
		// than an exception.
		GenericModel dao = this.db2modelTry(c);
		c.close();
		return dao;
	}

	public GenericModel select(String coluna,
			String id) {
		Cursor c = super.selectByCursor(coluna, id);
		GenericModel dao = this.db2modelTry(c);
		c.close();
		return dao;
	}
	
	public ArrayList<GenericModel> selectAll() {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		Cursor c = super.selectAllByCursor();
		// Each moveToNext advances one row from the start position, so every row is visited once
		// and an empty table gives an empty list.
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAll(int idMinimo, int idMaximo) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		Cursor c = super.selectAllByCursor();
		while(c.moveToNext()) {
			GenericModel e = this.db2modelTry(c);
			// The range is half-open and is applied in memory after every row has been converted:
			// idMinimo 10 and idMaximo 20 keep ids 10 through 19.
			if(e.getId() >= idMinimo && e.getId() < idMaximo)
				listDao.add(e);
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllbyAsc() {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		// true asks for ascending order on the id column; selectAllbyDesc passes false for the
		// reverse.
		Cursor c = super.selectAllByCursorWithOrderByAsc(true, "id");
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllbyDesc() {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		Cursor c = super.selectAllByCursorWithOrderByAsc(false, "id");
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueOrderByWithLimit(
			String coluna, String id, String orderColum, boolean asc, int limit) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// Only the value is quoted by sqlEscapeString, so it's becomes 'it''s'; the column and
		// order names are inserted as written.
		Cursor c = super.selectByCursorWhere(coluna + "="+ DatabaseUtils.sqlEscapeString(id) +" order by "+orderColum + (asc ? " asc" : " desc"), limit);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAll(String where) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorWhere(where);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllOrderByWithLimit(
			String orderColum, boolean asc, int limit) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// "id > -1" supplies a condition ahead of the order by clause and, for non-negative ids,
		// keeps every row.
		Cursor c = super.selectByCursorWhere("id > -1" + " order by "+orderColum + (asc ? " asc" : " desc"), limit);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public List<GenericModel> selectAllInOrderByWithLimit(
			List<GenericModel> locais, String column, String orderColum, boolean asc, int limit) {
		List<GenericModel> listDao = new ArrayList<GenericModel>();
		StringBuilder codigos = new StringBuilder();
		for(GenericModel seguindo: locais) {
			codigos.append(seguindo.getId() + ",");
		}
		// The trailing -1 closes the comma list: ids 3 and 7 give "in (3,7,-1)", and an empty list
		// gives "in (-1)", which matches only rows holding -1.
		Cursor c = super.selectByCursorWhere(column + " in ("+ codigos.toString() +"-1" + ") order by "+orderColum + (asc ? " asc" : " desc"), limit);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueWithLimit(
			String coluna, String id, int limit) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// Returns the newest rows first by id, at most limit of them.
		Cursor c = super.selectByCursorWhere(coluna + "="+ DatabaseUtils.sqlEscapeString(id)+" order by id desc", limit);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValue(String coluna,
			String id) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorWhere(coluna + "="+ DatabaseUtils.sqlEscapeString(id)+" order by id desc");
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueLike(String coluna,
			String id, String orderby, boolean desc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// The search text is trimmed and each space becomes a wildcard, so "red car" becomes
		// '%red%car%' and also matches "red sports car".
		Cursor c = super.selectByCursorWhere(coluna + " like "+ DatabaseUtils.sqlEscapeString("%" + id.trim().replace(" ","%") + "%")+" order by "+orderby +" " + (desc ? "desc" : "asc"));
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueWithLimit(String coluna,
			String id, String orderby, boolean desc, int limit) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorWhere(coluna + " = "+ id+" order by "+orderby +" " + (desc ? "desc" : "asc"), limit);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public GenericModel selectDesc(String coluna,
			long id, String orderby) {
		Cursor c = super.selectLastOrFirst(coluna + "="+ id, orderby, false);
		// A null cursor, or one with no first row, gives null.
		if(c != null) {
			if(c.moveToFirst()) {
				return this.db2modelTry(c);
			}
			else {
				c.close();
			}
		}
		return null;
	}
	
	public GenericModel selectAsc(String coluna,
			long id, String orderby) {
		// The number is wrapped in single quotes here, so 42 becomes '42'; the true flag is the
		// only other difference from select(String, long, String).
		Cursor c = super.selectLastOrFirst(coluna + "='"+ id +"'", orderby, true);
		GenericModel modelo = this.db2modelTry(c);
		c.close();
		return modelo;
	}
	
	public GenericModel select(String coluna,
			long id, String orderby) {
		Cursor c = super.selectLastOrFirst(coluna + "='"+ id +"'", orderby, false);
		GenericModel dao = this.db2modelTry(c);
		c.close();
		return dao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnDiffValue(
			String coluna, String id) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		// Rows whose column is NULL are also left out, because in SQL a comparison with NULL is
		// never true.
		Cursor c = super.selectByCursorWhere(coluna + " != "+ DatabaseUtils.sqlEscapeString(id)+" order by id desc");
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnContainsValue(String coluna,
			String id, String orderByColuna) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		// Capped at 100 rows, with the highest orderByColuna values first.
		Cursor c = super.selectByCursorWhere(coluna + " like "+ DatabaseUtils.sqlEscapeString("%" + id + "%")+" order by "+orderByColuna + " desc " , 100);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public GenericModel selectByColumnContainsValue(String coluna,
			String id, String orderByColuna) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		Cursor c = super.selectByCursorWhere(coluna + " like "+ DatabaseUtils.sqlEscapeString("%" + id + "%")+" order by "+orderByColuna + " desc" , 100);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		// The first element is the match with the highest orderByColuna value; up to 100 rows are
		// still converted, and null means nothing matched.
		if(listDao.size() > 0) {
			return listDao.get(0);
		} else {
			return null;
		}
	}
	
	public GenericModel selectByColumnContainsValue(
			String coluna, long id1, String coluna2, String id2, String orderByColuna) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		
		// id1 is numeric and written bare, while id2 is escaped and wrapped in wildcards.
		Cursor c = super.selectByCursorWhere(coluna + "="+ id1 +" and "+coluna2 + " like "+ DatabaseUtils.sqlEscapeString("%" + id2 + "%")+" order by "+orderByColuna + " desc");
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		if(listDao.size() > 0) {
			return listDao.get(0);
		} else {
			return null;
		}
	}
	
	public ArrayList<GenericModel> selectAllByColumnIsNotNullOrderBy(
			String coluna, String orderBy, boolean asc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorWhere(coluna + " is not null order by "+orderBy + (asc ? " asc" : " desc"));
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueLikeOrderBy(
			String coluna, String valorProcurar, String orderBy, boolean asc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorWhere(coluna + " like "+ DatabaseUtils.sqlEscapeString("%" + valorProcurar + "%") +" order by "+orderBy + (asc ? " asc" : " desc"));
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueOrderBy(
			String coluna, int valorProcurar, String orderBy, boolean asc, int limit) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// The int value is concatenated directly, so no quoting is needed.
		Cursor c = super.selectByCursorWhere(coluna + "="+ valorProcurar+" order by "+orderBy + (asc ? " asc" : " desc"), limit);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueOrderBy(
			String coluna, int valorProcurar, String coluna2,
			int valorProcurar2, String orderBy, boolean asc, int limit) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorWhere(coluna + "="+ valorProcurar+" and "+coluna2+"="+ valorProcurar2 +" order by "+orderBy + (asc ? " asc" : " desc"), limit);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueOrderBy(
			String coluna, int valorProcurar, String orderBy, boolean asc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorWhere(coluna + "="+ valorProcurar+" order by "+orderBy + (asc ? " asc" : " desc"));
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueOrderBy(
			String coluna, String valorProcurar, String orderBy, boolean asc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// Unlike the int overloads, this String overload matches with like and wildcards, so "ab"
		// finds "xaby".
		Cursor c = super.selectByCursorWhere(coluna + " like "+ DatabaseUtils.sqlEscapeString("%" + valorProcurar + "%") +" order by "+orderBy + (asc ? " asc" : " desc"));
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueOrderBy(
			String coluna, List<GenericModel> valorProcurar, String orderBy, boolean asc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// Starting with -1 and putting a comma before each id keeps the list valid: ids 3 and 7
		// give "-1,3,7", and an empty list gives "-1". At most 100 rows are returned.
		StringBuilder valores = new StringBuilder("-1");
		for(GenericModel g: valorProcurar) {
			valores.append("," + g.getId());
		}
		Cursor c = super.selectByCursorWhere(coluna + " in ("+ valores.toString() +") order by "+orderBy + (asc ? " asc" : " desc"),100);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValueOrderBy(String coluna, boolean valor, String orderBy, boolean asc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		// The boolean is written as 1 or 0, the same encoding that getBooleanValue stores and
		// getBooleanColumn reads.
		Cursor c = super.selectByCursorWhere(coluna + "="+ (valor ? 1 : 0)+" order by "+orderBy + (asc ? " asc" : " desc"));
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllOrderBy(String orderBy, boolean asc) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		Cursor c = super.selectByCursorOrderBy(orderBy, asc);
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnInGenericModelListValue(
			String coluna, List<GenericModel> listaEscolhida) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		StringBuilder builder = new StringBuilder();
		for(GenericModel item: listaEscolhida) {
			builder.append(item.getId() + ", ");
		}
		// The "#" marker strips the last separator: ids 3 and 7 build "3, 7, #", which becomes "3,
		// 7"; an empty list leaves "in ()".
		Cursor c = super.selectByCursorWhere(coluna + " in (" + builder.append("#").toString().replace(", #", "").replace("#", "") + ")");
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnInListValue(
			String coluna, List<String> listaEscolhida) {
		ArrayList<GenericModel> listDao = new ArrayList<GenericModel>();
		StringBuilder builder = new StringBuilder();
		for(String item: listaEscolhida) {
			// One placeholder is added per value, and the values are bound from the list rather
			// than concatenated; two items give "?, ?".
			builder.append("?, ");
		}
		Cursor c = super.selectByCursorWhere(coluna + " in (" + builder.append("#").toString().replace(", #", "").replace("#", "") + ")", listaEscolhida.toArray(new String[0]));
		while(c.moveToNext()) {
			listDao.add(this.db2modelTry(c));
		}
		c.close();
		return listDao;
	}
	
	public ArrayList<GenericModel> selectAllByColumnValue(String coluna,
			Integer id) {
		// The id becomes text and is escaped, so 5 is compared as '5'; a null id throws
		// NullPointerException.
		return this.selectAllByColumnValue(coluna, id.toString());
	}

	
	public GenericModel selectByColumnValue(String coluna, String id) {
		// An exact match with no ordering; the model is built from the first row returned.
		Cursor c = super.selectByCursorWhere(coluna + "="+ DatabaseUtils.sqlEscapeString(id));
		if(c != null) {
			c.moveToFirst();
		}
		GenericModel dao = this.db2modelTry(c);
		c.close();
		return dao;
	}

	
	
	protected GenericModel db2modelTry(Cursor c) {
		GenericModel dao = null;
		// A null or zero-row cursor gives null without calling db2model; otherwise db2model reads
		// the cursor's current row, so callers must position it first.
		if(c != null && c.getCount() > 0) {
			dao = this.db2model(c);
		}
		return dao;
	}
	
	abstract protected GenericModel db2model(Cursor c);
	
	abstract protected ContentValues model2db(GenericModel c);
	
	/**
	 * Returns the statement once it is bound, or null to make insertBatchInBind skip the item.
	 */
	abstract protected SQLiteStatement parseBindInsert(SQLiteStatement st, GenericModel item);

	public int getIntColumn(String coluna, Cursor c) {
		// The named column must be in the cursor's projection for getColumnIndex to find it.
		return c.getInt(c.getColumnIndex(coluna));
	}

	public String getStringColumn(String coluna, Cursor c) {
		return c.getString(c.getColumnIndex(coluna));
	}

	public Date getDateColumn(String coluna, Cursor c) {
		// Dates are stored as epoch milliseconds; 0 or a negative value reads back as null,
		// pairing with getDateValue, which writes 0 for null.
		long dataDoBanco = c.getLong(c.getColumnIndex(coluna));
		if(dataDoBanco > 0) {
			return new Date(dataDoBanco);
		} else {
			return null;
		}
	}
	
	public boolean getBooleanColumn(String coluna, Cursor c) {
		// Only the stored value 1 counts as true; any other number reads as false.
		return c.getInt(c.getColumnIndex(coluna)) == 1;
	}
	
	public String getStringValue(String valor) {
		
		// Null or whitespace-only input becomes "", and anything else is trimmed, so "  a b " is
		// stored as "a b".
		if(valor == null || valor.trim().isEmpty()) {
			return "";
		} else {
			return valor.trim();
		}

	}

	public int getIntValue(Integer valor) {
		// Null is stored as 0, so after a round trip a null cannot be told apart from a real 0.
		if(valor == null) {
			return 0;
		} else {
			return valor.intValue();
		}
	}
	
	public long getDateValue(Date valor) {
		if(valor == null) {
			return 0;
		} else {
			return valor.getTime();
		}
	}

	public int getBooleanValue(Boolean valor) {
		// Null and false both become 0 and only true becomes 1, matching the 1/0 filter in
		// selectAllByColumnValueOrderBy.
		if(valor == null || valor.equals(false)) {
			return 0;
		} else {
			return 1;
		}
	}

}
