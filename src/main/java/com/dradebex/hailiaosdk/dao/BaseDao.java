/*
 * Generic contract for storing, changing and reading one entity type, with lookups keyed by Long
 * id and listings sorted by id.
 */
package com.dradebex.hailiaosdk.dao;

import java.util.List;

public interface BaseDao<T> {
	public T save(T entity);

	public void delete(T entity);

	public void update(T entity);

	public T getById(Long id);

	public List<T> getByIds(Long[] ids);

	public List<T> findAllByIdAsc();
	public List<T> findAllByIdDesc();
}
