package cn.dalleren.huating.event

/** Asks HomeActivity to show the "me" tab with the user's collections. */
class ShowCollectEvent
