package com.lorberel

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = Application::class)
class ResourcesTest {
    @Test
    fun packedResourcesLoadInTheAppContext() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("LorbeRel", context.getString(R.string.app_name))
    }
}
