package cn.dalleren.huating.event

/** Asks HomeActivity to show its home tab. */
class GoHomeEvent
