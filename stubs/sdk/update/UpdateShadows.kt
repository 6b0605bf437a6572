/*
 * Shadows answering the natives of the update package from the UpdateEngine stand-in.
 */
package stubs.sdk.update

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.RealObject
import ru.alneria.sdk.Context
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.GeoRect
import ru.alneria.sdk.update.InstallFallback
import ru.alneria.sdk.update.InstallFallbackImpl
import ru.alneria.sdk.update.Package
import ru.alneria.sdk.update.PackageManager
import ru.alneria.sdk.update.TerritoryManager
import stubs.sdk.NativeHeap

@Implements(className = "ru.alneria.sdk.update.Package")
class ShadowPackage {
    @RealObject lateinit var real: Package
    private val region get() = NativeHeap.get<UpdateEngine.Region>(NativeHeap.ptrOf(real))

    @Implementation fun _id() = region.id
    @Implementation fun _info() = region.info.value
    @Implementation fun _infoChannel() = region.info
    @Implementation fun _progress() = region.progress.value
    @Implementation fun _progressChannel() = region.progress
    @Implementation fun install() = UpdateEngine.install(region, null)
    @Implementation fun install(fallback: InstallFallback?) = UpdateEngine.install(region, fallback)
    @Implementation fun pause() = UpdateEngine.pause(region)
    @Implementation fun uninstall() = UpdateEngine.uninstall(region)
}

@Implements(className = "ru.alneria.sdk.update.TerritoryManager")
class ShadowTerritoryManager {
    @Implementation fun findByRect(rect: GeoRect) =
        UpdateEngine.regions.filter { UpdateEngine.intersects(it.rect, rect) }.map(UpdateEngine::territory)
    @Implementation fun findByPoint(geoPoint: GeoPoint) =
        UpdateEngine.regions.filter { UpdateEngine.contains(it.rect, geoPoint) }.map(UpdateEngine::territory)
    @Implementation fun _territories() = UpdateEngine.territories.value
    @Implementation fun _territoriesChannel() = UpdateEngine.territories
    @Implementation fun pause() = UpdateEngine.pauseAll()
    @Implementation fun resume() = UpdateEngine.resumeAll()

    companion object {
        @Implementation @JvmStatic fun instance(@Suppress("UNUSED_PARAMETER") context: Context) =
            TerritoryManager(NativeHeap.put(UpdateEngine))
    }
}

@Implements(className = "ru.alneria.sdk.update.PackageManager")
class ShadowPackageManager {
    @Implementation fun _autoupdateEnabled() = UpdateEngine.autoupdateEnabled
    @Implementation fun _setAutoupdateEnabled(enabled: Boolean) { UpdateEngine.autoupdateEnabled = enabled }
    @Implementation fun _packages() = UpdateEngine.territories.value
    @Implementation fun _packagesChannel() = UpdateEngine.territories
    @Implementation fun checkForUpdates() = UpdateEngine.checkForUpdates()

    companion object {
        @Implementation @JvmStatic fun instance(@Suppress("UNUSED_PARAMETER") context: Context) =
            PackageManager(NativeHeap.put(UpdateEngine))
    }
}

/** The engine's fallbacks: each failure retries the install while retries are left. */
@Implements(className = "ru.alneria.sdk.update.DefaultInstallFallback")
class ShadowDefaultInstallFallback {
    companion object {
        @Implementation @JvmStatic fun retryOnError(retryCount: Long): InstallFallback = InstallFallbackImpl(NativeHeap.put(AtomicLong(retryCount)))
        @Implementation @JvmStatic fun noOperation(): InstallFallback = retryOnError(0)
    }
}

@Implements(className = "ru.alneria.sdk.update.InstallFallbackImpl")
class ShadowInstallFallbackImpl {
    @RealObject lateinit var real: NativeObject

    @Implementation fun process(targetPackage: Package) {
        if (NativeHeap.of<AtomicLong>(real).getAndDecrement() > 0) targetPackage.install(real as InstallFallback)
    }
}
