package com.wareroom.lib_base.mvp;

/** Marker for a screen's data source. */
public interface IModel {
}
