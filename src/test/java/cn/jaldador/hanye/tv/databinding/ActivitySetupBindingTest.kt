/*
 * Checks the generated ActivitySetupBinding for the setup layout. inflate attaches the root to the
 * given parent and exposes the same views that findViewById returns for all four ids. bind on a
 * tree missing a required view throws a NullPointerException naming the missing id in
 * package:id/name form.
 */
package cn.jaldador.hanye.tv.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.jaldador.hanye.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivitySetupBindingTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun inflateFindsTheLayoutsViews() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Passing true attaches the inflated root as the parent's first child.
        val binding = ActivitySetupBinding.inflate(inflater, parent, true)
        assertSame(binding.root, parent.getChildAt(0))
        assertSame(binding.root.findViewById<View>(R.id.inputIp), binding.inputIp)
        assertSame(binding.root.findViewById<View>(R.id.textPort), binding.textPort)
        assertSame(binding.root.findViewById<View>(R.id.textError), binding.textError)
        assertSame(binding.root.findViewById<View>(R.id.btnConnect), binding.btnConnect)
    }

    @Test
    fun bindNamesTheMissingView() {
        // Inflating without a parent gives a detached tree that can be changed before bind is
        // called.
        val root = ActivitySetupBinding.inflate(inflater).root
        val input = root.findViewById<View>(R.id.inputIp)
        (input.parent as ViewGroup).removeView(input)
        val e = assertThrows(NullPointerException::class.java) { ActivitySetupBinding.bind(root) }
        assertEquals("Missing required view with ID: cn.jaldador.hanye.tv:id/inputIp", e.message)
    }
}
