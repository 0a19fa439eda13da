// Stands in for the backend's app config (version check), its download host for the release APK, and its
// captcha and SMS gateway (codes are random; the SMS code is printed and kept in smsCodes for tests to read).
package stubs.server

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.bean.ImageCodeBean
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

fun StubServer.commonRoutes() {
    route("GET", "v1/common/config", auth = false) { store.config }
    route("GET", "download/huating_2.apk", auth = false) {
        MockResponse().setBody(Buffer().write(File("stubs/server/huating_2.apk").readBytes()))
    }
    route("GET", "v1/common/imageCode", auth = false) {
        val code = (1..4).map { "ABCDEFGHJKMNPQRSTUVWXY3456789".random() }.joinToString("")
        val token = UUID.randomUUID().toString()
        imageCodes[token] = code
        ImageCodeBean("data:image/png;base64," + Base64.getEncoder().encodeToString(captcha(code)), token)
    }
    route("POST", "v1/common/sms", auth = false) { call ->
        if (imageCodes.remove(call.param("imageCodeId"))?.equals(call.param("imageCode"), ignoreCase = true) != true)
            throw Refused(400, "图形验证码错误")
        val code = "%06d".format(Random.nextInt(1_000_000))
        smsCodes[call.param("phone")] = code
        println("SMS to ${call.param("phone")}: $code")
        EmptyBean()
    }
}

/** Refuses unless [code] is the last SMS code sent to [phone]; a code is good once. */
fun StubServer.checkSms(phone: String, code: String) {
    if (smsCodes[phone] != code || code.isEmpty()) throw Refused(400, "短信验证码错误")
    smsCodes.remove(phone)
}

private fun captcha(code: String): ByteArray {
    val image = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = Color(0xFA, 0xF5, 0xED); fillRect(0, 0, 100, 40)
        color = Color(0x23, 0x1D, 0x13); font = font.deriveFont(24f)
        code.forEachIndexed { i, c -> drawString(c.toString(), 10 + i * 22, 30 + Random.nextInt(-4, 5)) }
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
