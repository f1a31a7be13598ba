/*
 * Shared contract: insert an untyped record, or delete or update one by integer id.
 */
package com.zendalin.dao;

public interface DBDaoInterface {
    void insert(Object object);

    void deleteById(int id);

    void updateById(int id, Object object);
}
