/*
 * Declares a class with no properties, members or data of any kind.
 */
package cn.dalleren.huating.bean

class EmptyBean
