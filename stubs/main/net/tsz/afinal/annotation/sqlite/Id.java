// Stand-in for the afinal ORM's @Id annotation (net.tsz.afinal); no registry serves afinal.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键字段: FinalDb 把它建成 INTEGER PRIMARY KEY AUTOINCREMENT。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
