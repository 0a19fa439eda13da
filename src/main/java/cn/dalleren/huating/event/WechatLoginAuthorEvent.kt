package cn.dalleren.huating.event

/** The code of a WeChat login the user allowed (WXEntryActivity posts it; the login screen signs in with it). */
class WechatLoginAuthorEvent(val code: String)
