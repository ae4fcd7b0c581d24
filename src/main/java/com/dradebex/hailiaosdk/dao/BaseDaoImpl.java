/*
 * Implements the generic contract by handing each call to the database object held by the MainApp
 * singleton. The entity class is taken from the type argument of the concrete subclass during
 * construction, and its table is checked right then. Id lookups and full listings use that stored
 * class to pick the table.
 */
package com.dradebex.hailiaosdk.dao;

import com.dradebex.hailiaosdk.MainApp;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class BaseDaoImpl<T> implements BaseDao<T> {
	private Class<T> clazz;

	@SuppressWarnings("unchecked")
	protected BaseDaoImpl() {
		// 获取运行时类型的父类型，而且必须是带有泛型
		ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
		// Works only when a subclass fixes T, as LostMessageDaoImpl does with LostMessage. If
		// there is no parameterized superclass, the cast to ParameterizedType throws.
		clazz = (Class<T>) pt.getActualTypeArguments()[0];
		// Must come after clazz is assigned, because initDb passes clazz to the table check.
		initDb();
		System.out.println("clazz--->" + clazz);
	}

	protected void initDb() {
		MainApp.getInstance().getDb().checkTableExist(clazz);
	}

	@Override
	public T save(T entity) {
		return MainApp.getInstance().getDb().saveBindId(entity);
	}

	@Override
	public void delete(T entity) {
		MainApp.getInstance().getDb().delete(entity);
	}

	@Override
	public void update(T entity) {
		MainApp.getInstance().getDb().update(entity);
	}

	@Override
	public T getById(Long id) {
		return MainApp.getInstance().getDb().findById(id, clazz);
	}

	@Override
	public List<T> getByIds(Long[] ids) {
		return null;
	}

	@Override
	public List<T> findAllByIdAsc() {
		return MainApp.getInstance().getDb().findAll(clazz, "id asc");
	}

	@Override
	public List<T> findAllByIdDesc() {
		return MainApp.getInstance().getDb().findAll(clazz, "id desc");
	}
}
