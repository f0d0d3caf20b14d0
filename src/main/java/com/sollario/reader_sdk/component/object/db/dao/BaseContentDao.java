/*
 * Builds SQLite queries for content DAOs from a map of column names to values, then hands them to
 * abstract get, list, live and delete methods that subclasses implement. Scalar values become
 * "column = ?" placeholders with bound arguments, while List values are written into the SQL text
 * as an IN clause. upsert first tries insert. When insert returns -1, it replaces the row with
 * either the object itself or the object merged with the stored row found by id. isBookmarked
 * turns page id, page number and edition into the same selection form and reads only the
 * isBookmarked column. upsert and mergeContent report failures through ReaderManager.reportError
 * instead of throwing them.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseContentDao<T extends BaseContent> implements BaseDao<T> {
    private static final String TAG = "PS_BaseContentDao";

    /**
     * Quote and separator constants that getSelectionKeys uses to assemble WHERE text; PLACEHOLDER
     * and IN_SQL are appended directly after a column name.
     */
    protected static final String SINGLEQUOTE = "'";
    protected static final String DOUBLEQUOTE = "\"";

    protected static final String COMMA = ",";
    protected static final String AND_SQL = " AND ";
    protected static final String PLACEHOLDER = " = ?";
    protected static final String IN_SQL = " IN (?)";

    // Optional method to return table name dynamically
    protected String getTableName()
    {
        // buildGetQuery and buildIsBookmarkedQuery both pass this value to
        // SupportSQLiteQueryBuilder as the table, so subclasses that use them supply the name
        // here.
        return null;
    }
    /**
     * A -1 from insert is treated as the row already being stored. If hasContent() is true, the
     * object replaces the row as it is. Otherwise mergeContent folds the stored row into it, and a
     * null result from mergeContent means nothing is replaced. Any Throwable is reported, not
     * thrown.
     */
    @Override
    public void upsert(T object) {
        long insertStatus;
        try
        {
            insertStatus = insert(object);
            String logAction = "insert";
            if (insertStatus == -1)
            {
                T mergedContent = null;
                String logPrefix = "not updating";
                String attemptMerge = "";
                if (object.hasContent())
                {
                    mergedContent = object;
                } else
                {
                    mergedContent = mergeContent(object);
                    attemptMerge = " attemptMerge";
                }
                // mergedContent is null only when mergeContent found no differing stored row or
                // failed, so in those cases the existing row is kept untouched.
                if (mergedContent != null)
                {
                    replace(mergedContent);
                    logPrefix = "updating";
                }
                if (PSUtils.isDebug()) Log.d(TAG, logPrefix + attemptMerge);
                // logAction switches to update even when no replace happened; only logPrefix in
                // the earlier debug line tells the two cases apart.
                logAction = "update";
            }
            if (PSUtils.isDebug()) Log.d(TAG, "Upsert-" + logAction + ": " + object.getContentDir() + ", " + object.getId());
        } catch (Throwable e)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Looks up the stored row by "id" and merges it into the object. Returns null when there is no
     * stored row, it equals the object, the object is null, or a Throwable is caught.
     */
    protected T mergeContent(T object) {
        HashMap<String, Object> selection;
        T currentObject;
        try
        {
            if (object != null) {
                selection = new HashMap<>(1);
                selection.put("id", object.getId());

                currentObject = getSelection(selection);
                // An equal stored row yields null, so upsert skips a replace that would change
                // nothing. mergeWith updates the passed object in place, and that same instance is
                // returned.
                if (currentObject != null && !currentObject.equals(object)) {
                    object.mergeWith(currentObject);
                } else {
                    object = null;
                }
            }
        } catch (Throwable e)
        {
            object = null;
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
        return object;
    }

    /**
     * Single-row lookup: buildGetQuery turns the map into a WHERE clause and the subclass's get
     * runs it. The overloads below follow the same path into getList, getLive and getLiveList,
     * with order used as ORDER BY text, or null for no ordering.
     */
    public T getSelection(final HashMap<String, Object> selection) {
        return getSelection(selection, null);
    }

    public T getSelection(final HashMap<String, Object> selection, final String order) {
        return get(buildGetQuery(selection, order));
    }

    public List<T> getListSelection(final HashMap<String, Object> selection) {
        return getListSelection(selection, null);
    }

    public List<T> getListSelection(final HashMap<String, Object> selection, final String order) {
        return getList(buildGetQuery(selection, order));
    }

    public LiveData<T> getLiveSelection(final HashMap<String, Object> selection) {
        return getLiveSelection(selection, null);
    }

    public LiveData<T> getLiveSelection(final HashMap<String, Object> selection, final String order) {
        return getLive(buildGetQuery(selection, order));
    }

    public LiveData<List<T>> getLiveListSelection(final HashMap<String, Object> selection) {
        return getLiveListSelection(selection, null);
    }

    public LiveData<List<T>> getLiveListSelection(final HashMap<String, Object> selection, final String order) {
        return getLiveList(buildGetQuery(selection, order));
    }

    /**
     * Keys must be built before values are read, because getSelectionKeys removes List entries
     * from the map. The values collected afterwards then hold only the scalars that match its ?
     * placeholders. The caller's map is changed by this call. A null or empty map leaves key and
     * vals null, giving a query without a WHERE clause.
     */
    protected  SupportSQLiteQuery buildGetQuery(HashMap<String, Object> selection, final String order)
    {
        String key = null;
        Object[] vals = null;

        if (selection != null && !selection.isEmpty())
        {
            key = getSelectionKeys(selection);
            Collection<Object> valuesCollection = selection.values();
            vals = getSelectionVals(valuesCollection);
        }

        return SupportSQLiteQueryBuilder.builder(getTableName())
                .selection(key, vals)
                .orderBy(order)
                .create();
    }

    /**
     * The array follows the collection's iteration order, which has to line up with the order in
     * which getSelectionKeys emitted ? placeholders.
     */
    protected Object[] getSelectionVals(final Collection<Object> selection)
    {
        return selection.toArray(new Object[0]);
    }

    // List values are inlined as an IN clause and removed from the selection, so only scalar values stay bound
    protected String getSelectionKeys(final HashMap<String, Object> selection)
    {
        String inClause;
        StringBuilder keyBuilder = new StringBuilder();

        if (selection != null)
        {
            // Keys are copied to an array first because List entries are removed from the map
            // inside the loop, and removing while iterating keySet directly would break the
            // iteration.
            String [] keys = selection.keySet().toArray(new String[0]);
            int size = keys.length;
            for (int k = 0; k < keys.length; k++)
            {
                String key = keys[k];
                keyBuilder.append(key);
                Object value = selection.get(key);
                // For {id: "p1", pageNum: [3, 4]} this produces "id = ? AND pageNum IN (3,4)",
                // with the two parts in map order, and only "p1" is left to bind.
                if (value instanceof List<?>)
                {
                    List<?> list = (List<?>) value;
                    StringBuilder listBuilder = new StringBuilder();

                    int listSize = list.size();
                    for (int i = 0; i < listSize; i++)
                    {
                        Object item = list.get(i);
                        if (item instanceof String || item instanceof Number)
                        {
                            if (listBuilder.length() > 0)
                            {
                                listBuilder.append(COMMA);
                            }
                            // Single quotes are doubled for SQL, so O'Neil becomes 'O''Neil'.
                            // Numbers are written as they are; other list items are skipped.
                            if (item instanceof String)
                            {
                                listBuilder.append(SINGLEQUOTE)
                                        .append(((String) item).replace(SINGLEQUOTE, "''"))
                                        .append(SINGLEQUOTE);
                            } else
                            {
                                listBuilder.append(item);
                            }
                        }
                    }
                    selection.remove(key);
                    // The ? in IN_SQL is replaced textually with the joined list, so these values
                    // are never passed as bound arguments.
                    inClause = IN_SQL.replace("?", listBuilder.toString());
                    keyBuilder.append(inClause);
                } else
                {
                    keyBuilder.append(PLACEHOLDER);
                }
                // Comparing with the key count puts AND between entries but never after the last
                // one.
                if (k < size - 1)
                {
                    keyBuilder.append(AND_SQL);
                }
            }
        }
        return keyBuilder.toString();
    }

    /**
     * Unlike the get methods, the table name comes from the caller here rather than from
     * getTableName.
     */
    public boolean deleteSelection(final String table, final HashMap<String, Object> selection)
    {
        return delete(buildDeleteQuery(table,selection));
    }

    protected SupportSQLiteQuery buildDeleteQuery(final String table, final HashMap<String, Object> selection)
    {
        String selections = null;
        Object[] vals = null;
        if (selection != null && !selection.isEmpty())
        {
            selections = getSelectionKeys(selection);
            Collection<Object> valuesCollection = selection.values();
            vals = getSelectionVals(valuesCollection);
        }

        // With no selection, appendClause adds nothing, so the statement covers every row of the
        // table, and vals stays null so SimpleSQLiteQuery receives no arguments.
        StringBuilder sql = new StringBuilder(120);
        sql.append("DELETE ");
        sql.append(" FROM ").append(table);
        appendClause(sql, " WHERE ", selections);

        return new SimpleSQLiteQuery(sql.toString(), vals);
    }

    /**
     * The keyword is appended only together with a non-empty clause, so a null or empty selection
     * string leaves no dangling WHERE.
     */
    private static void appendClause(StringBuilder s, String name, String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }
    }

    /**
     * Subclasses run the queries built above; these four are package-private, so their
     * implementations have to live in this package.
     */
    abstract T get(final SupportSQLiteQuery query);

    abstract List<T> getList(final SupportSQLiteQuery query);

    abstract LiveData<T> getLive(final SupportSQLiteQuery query);

    abstract LiveData<List<T>> getLiveList(final SupportSQLiteQuery query);

    public abstract boolean delete(final SupportSQLiteQuery query);

    /**
     * Uses the same selection handling as buildGetQuery but selects only the isBookmarked column;
     * isBookmarkedQuery decides how that result becomes a boolean.
     */
    protected SupportSQLiteQuery buildIsBookmarkedQuery(final HashMap<String, Object> selection)
    {
        String key = null;
        Object[] vals = null;

        if (selection != null && !selection.isEmpty())
        {
            key = getSelectionKeys(selection);
            Collection<Object> valuesCollection = selection.values();
            vals = getSelectionVals(valuesCollection);
        }

        String[] columns = {"isBookmarked"};
        return SupportSQLiteQueryBuilder.builder(getTableName())
                .columns(columns)
                .selection(key, vals)
                .create();
    }

    public boolean isBookmarkedSelection(final HashMap<String, Object> selection)
    {
        return isBookmarkedQuery(buildIsBookmarkedQuery(selection));
    }

    /**
     * Each criterion is added only when present: an empty edition or pageId, or a selectedPage of
     * 0 or less, is left out. For pageId "p1", page 0 and edition "", the query filters on id
     * alone. With all three missing, the map is empty and no WHERE clause is used.
     */
    public boolean isBookmarked(final String pageId, final int selectedPage, final String edition)
    {
        HashMap<String, Object> where = new HashMap<>();
        if (!TextUtils.isEmpty(edition))
        {
            where.put("editionGuid",edition);
        }
        if (!TextUtils.isEmpty(pageId))
        {
            where.put("id",pageId);
        }
        if (selectedPage > 0)
        {
            where.put("pageNum", selectedPage);
        }
        return isBookmarkedSelection(where);
    }

    public abstract boolean isBookmarkedQuery(SupportSQLiteQuery buildQuery);
}
