/*
 * Shows the product logo and an optional API version label, and both open a product site when
 * tapped. Each setter stores its value and refreshes the views it affects, and hideDgisLogo
 * overrides showApiVersionInCopyrightView by hiding both views. The views are looked up during
 * construction, so the setters rely on init having run. Taps are ignored when interactive is
 * false, go to uriOpener when it is set, and otherwise go to an ACTION_VIEW intent, with any
 * exception logged instead of thrown.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import ru.alneria.sdk.BuildConfig
import ru.alneria.sdk.Logger
import ru.alneria.sdk.R

/**
 * Виджет, отображающий логотип продукта и версию Карт.
 */
class DGisCopyrightView : FrameLayout {

    /**
     * Флаг для управления отображением версии API в виджете.
     */
    var showApiVersionInCopyrightView: Boolean = false
        set(value) {
            field = value
            updateApiVersionView()
        }

    /**
     * Флаг для управления видимостью логотипа. Убирает логотип и версию API полностью.
     */
    var hideDgisLogo: Boolean = false
        set(value) {
            field = value
            // Both views depend on this flag, so both are refreshed.
            updateApiVersionView()
            updateDgisLogo()
        }

    /**
     * Определяет логотип карты, который отображается в [DGisCopyrightView].
     */
    var productType: ProductType = ProductType.DGIS
        set(value) {
            field = value
            updateDgisLogo()
        }
    private lateinit var apiVersion: TextView
    private lateinit var logo: ImageView

    /**
     * Позволяет переопределить обработчик нажатия на логотип.
     * По умолчанию элемент открывает соответствующий продукту сайт.
     *
     * - Если productType DGIS и uriOpener равен `null`,
     *   то по нажатию лого откроется сайт продукта DGIS
     * - Если productType URBI и uriOpener равен null,
     *   то по нажатию лого откроется сайт продукта URBI
     * - Если uriOpener не равен `null`, то будет вызван указанный метод
     *   для открытия соответствующей uri вместо дефолтного.
     */
    var uriOpener: ((String) -> Unit)? = null
    /**
     * This fallback is used when uriOpener is null and starts a view intent for the given URI on
     * this view's context.
     */
    private val defaultUriOpener: (String) -> Unit = { uri ->
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Флаг для управления возможностью нажатия на лого.
     */
    var interactive: Boolean = true

    /**
     * The other constructors delegate here, so init runs once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    private fun init() {
        FrameLayout.inflate(context, R.layout.dgis_copyright_layout, this)
        apiVersion = this.findViewById(R.id.tvApi)
        logo = this.findViewById(R.id.ivLogo)
        apiVersion.setOnClickListener {
            onLogoClicked()
        }
        logo.setOnClickListener {
            onLogoClicked()
        }
        // set default layout params
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun updateApiVersionView() {
        // The label is shown only when the logo is visible and the version flag is on:
        // hideDgisLogo false with the flag true gives VISIBLE, and any other pair gives GONE.
        if (!hideDgisLogo && showApiVersionInCopyrightView) {
            apiVersion.visibility = View.VISIBLE
            apiVersion.text = "API v${BuildConfig.DGIS_API_VERSION}"
        } else {
            apiVersion.visibility = View.GONE
        }
    }

    private fun updateDgisLogo() {
        logo.visibility = if (hideDgisLogo) View.GONE else View.VISIBLE
        // Any product type other than DGIS gets the URBI image.
        logo.setImageResource(if (productType == ProductType.DGIS) R.drawable.dgis_ic_2gis else R.drawable.dgis_ic_urbi)
    }

    private fun getApiUri(): String {
        // This follows the same product split as the logo: DGIS gets one site and every other type
        // gets the other.
        return if (productType == ProductType.DGIS) "https://portal.example" else "https://site.example"
    }

    private fun onLogoClicked() {
        if (!interactive) {
            return
        }
        // Exceptions from either opener, such as no activity being able to handle the intent, are
        // only logged, so they do not propagate out of the click listener.
        try {
            if (uriOpener != null) {
                uriOpener?.invoke(getApiUri())
            } else {
                defaultUriOpener(getApiUri())
            }
        } catch (e: Exception) {
            Logger.i("Failed to open URI: $e")
        }
    }
}
