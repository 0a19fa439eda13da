package cn.dalleren.huating.event

class WechatShareEvent
