/*
 * Base for XML entities whose node values live in public String fields. Subclasses list the node
 * names and build the XML, and the two helpers read or write a field by that node name through
 * reflection.
 */
package com.zaldevel.xmlparser;

import java.lang.reflect.Field;

/**
 * XML实体基类：子类用 public String 字段保存节点值，getNodes() 列出节点（字段）名
 */
public abstract class BaseEntity {

    /**
     * 节点（字段）名列表
     */
    public abstract String[] getNodes();

    /**
     * 生成实体的XML
     */
    public abstract String getXML();

    /**
     * 按名称给同名的 public 字段赋值（没有该字段时忽略）
     */
    public void setParamater(String name, String value) {
        try {
            // getField finds only public fields, inherited ones included. A missing name throws
            // and is caught below, which prints the trace and does nothing else.
            Field field = getClass().getField(name);
            field.set(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按名称读取同名的 public 字段的值（没有该字段时返回 null）
     */
    public String getParamater(String name) {
        try {
            Field field = getClass().getField(name);
            Object value = field.get(this);
            // A null field gives null; any other value is turned into text with toString.
            return value == null ? null : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
