package cn.dalleren.huating.event

/** Posted when a WeChat share has gone through (TeamActivity shows it). */
class WechatShareEvent
