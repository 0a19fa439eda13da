/*
 * Checks under Robolectric that ids in R resolve in the packaged resource table: two colors by
 * value, two styles by entry name, one color by lookup alone, and appcompat's colorPrimary through
 * Theme.Flower.
 */
package cn.dalleren.huating

import android.util.TypedValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The packaged resource table must agree with the committed R.java. */
@RunWith(RobolectricTestRunner::class)
class ResourceTableTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun committedIdsResolveToTheirResources() {
        assertEquals(0xFFF7F7F7.toInt(), context.getColor(R.color.color_f7f7f7))
        assertEquals(0xFF231D13.toInt(), context.getColor(R.color.color_231d13))
        assertEquals("Theme.Flower", context.resources.getResourceEntryName(R.style.Theme_Flower))
        assertEquals("BottomSheetDialog", context.resources.getResourceEntryName(R.style.BottomSheetDialog))
        // No assertion: the test fails only if this lookup throws.
        context.getColor(R.color.color_load_more_footer)
    }

    @Test
    fun libraryRClassesMatchTheTable() {
        val theme = context.resources.newTheme().apply { applyStyle(R.style.Theme_Flower, true) }
        val value = TypedValue()
        // resolveRefs true follows references, so data holds the final color int.
        theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
        assertEquals(context.getColor(R.color.theme), value.data)
    }
}
