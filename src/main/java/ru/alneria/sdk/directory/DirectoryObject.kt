/*
 * Exposes one map or directory object held in native memory as Kotlin properties. Every getter
 * forwards straight to a private external function with the same name and an underscore prefix.
 * Each read therefore crosses into native code again, and nothing is cached on the Kotlin side.
 * Only code in this module can create an instance, because the constructor that takes the native
 * pointer is internal. formattedAddress answers synchronously, while publicTransportScheduleInfo
 * returns a Future.
 */
package ru.alneria.sdk.directory

import ru.alneria.sdk.DgisObjectId
import ru.alneria.sdk.Future
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.geometry.GeoPointWithElevation

/**
 * Представляет объект карты.
 *
 * Контейнерный класс, который включает в себя свойства и методы объекта карты. \
 * Метод [formattedAddress] является синхронным. \
 * Метод [publicTransportScheduleInfo] выполняется асинхронно и возвращает [Future].
 *
 * @property types Объект может принадлежать к одному или нескольким типам.
 * @property title Название объекта.
 * @property titleAddition Дополнение к названию объекта.
 * @property subtitle Подзаголовок объекта.
 * @property description Краткое описание объекта.
 * @property id Идентификатор объекта.
 * @property markerPosition Позиция, в которой отображается маркер объекта на карте.
 * @property address Адрес объекта.
 * @property attributes Атрибуты объекта.
 * @property contextAttributes Контекстные атрибуты объекта.
 * @property timeZoneOffset Часовой пояс объекта в виде смещения времени относительно UTC.
 * @property openingHours Расписание работы организации.
 * @property contactInfos Контактные данные объекта.
 * @property reviews Рейтинг и отзывы об организации.
 * @property parkingInfo Данные парковки.
 * @property workStatus Текущий статус работы организации.
 * @property levelId Уникальный идентификатор уровня (этажа) в здании.
 * @property entrances Информация о входах в объект.
 * @property tradeLicense Торговая лицензия организации.
 * @property buildingInfo Данные здания.
 * @property branchesInfo Данные об отделениях организации.
 * @property chargingStation Данные о зарядной станции для электромобилей.
 * @property rubricIds Идентификаторы рубрик организации.
 * @property orgInfo Информация об организации.
 * @property group Элементы группы объекта.
 * @property routeInfos Информация о маршрутах транспорта через эту остановку.
 * @property platformIds Список идентификаторов платформ.
 * @property nearestParkingIds Идентификаторы ближайших парковок.
 * @property nearestStations Ближайшие станции.
 * @property nearestPlatforms Ближайшие платформы.
 */
public class DirectoryObject internal constructor(nativePtr: Long) : NativeObject(nativePtr) {

    /**
     * Each access calls _types again, so store the result in a local when it is needed several
     * times.
     */
    public val types: List<ObjectType>
        get() {
            return _types()
        }

    /**
     * title, titleAddition, subtitle and description are separate native reads, and combining them
     * into one label is left to the caller.
     */
    public val title: String
        get() {
            return _title()
        }

    public val titleAddition: String
        get() {
            return _titleAddition()
        }

    public val subtitle: String
        get() {
            return _subtitle()
        }

    public val description: String
        get() {
            return _description()
        }

    /**
     * Identifier of this object itself, whereas platformIds and nearestParkingIds return
     * identifiers of other objects.
     */
    public val id: DgisObjectId
        get() {
            return _id()
        }

    public val markerPosition: GeoPointWithElevation
        get() {
            return _markerPosition()
        }

    /**
     * Structured Address read from _address; for a display string, use formattedAddress instead.
     */
    public val address: Address
        get() {
            return _address()
        }

    public val attributes: List<Attribute>
        get() {
            return _attributes()
        }

    public val contextAttributes: List<Attribute>
        get() {
            return _contextAttributes()
        }

    /**
     * The offset from UTC comes back as the SDK Duration type, not as a plain number of hours or
     * minutes.
     */
    public val timeZoneOffset: ru.alneria.sdk.Duration
        get() {
            return _timeZoneOffset()
        }

    public val openingHours: OpeningHours
        get() {
            return _openingHours()
        }

    public val contactInfos: List<ContactInfo>
        get() {
            return _contactInfos()
        }

    public val reviews: Reviews
        get() {
            return _reviews()
        }

    public val parkingInfo: ParkingInfo
        get() {
            return _parkingInfo()
        }

    public val workStatus: WorkStatus
        get() {
            return _workStatus()
        }

    public val levelId: LevelId
        get() {
            return _levelId()
        }

    public val entrances: List<EntranceInfo>
        get() {
            return _entrances()
        }

    /**
     * Nullable, unlike most properties here, so callers must handle an object that has no license.
     */
    public val tradeLicense: TradeLicense?
        get() {
            return _tradeLicense()
        }

    public val buildingInfo: BuildingInfo
        get() {
            return _buildingInfo()
        }

    public val branchesInfo: BranchesInfo
        get() {
            return _branchesInfo()
        }

    /**
     * Also nullable: among this class's accessors, only this one, tradeLicense and
     * formattedAddress can yield null.
     */
    public val chargingStation: ChargingStation?
        get() {
            return _chargingStation()
        }

    public val rubricIds: List<RubricId>
        get() {
            return _rubricIds()
        }

    public val orgInfo: OrgInfo
        get() {
            return _orgInfo()
        }

    public val group: List<GroupItem>
        get() {
            return _group()
        }

    /**
     * Transport route details through this stop, read via _routeInfos; publicTransportScheduleInfo
     * gives the timetable side asynchronously.
     */
    public val routeInfos: List<PublicTransportDirectoryRouteInfo>
        get() {
            return _routeInfos()
        }

    public val platformIds: List<DgisObjectId>
        get() {
            return _platformIds()
        }

    /**
     * These hold identifiers only, so getting the referenced objects needs a separate lookup
     * outside this class.
     */
    public val nearestParkingIds: List<DgisObjectId>
        get() {
            return _nearestParkingIds()
        }

    /**
     * nearestStations and nearestPlatforms return full NearestStation and NearestPlatform values
     * rather than identifiers.
     */
    public val nearestStations: List<NearestStation>
        get() {
            return _nearestStations()
        }

    public val nearestPlatforms: List<NearestPlatform>
        get() {
            return _nearestPlatforms()
        }

    /**
     * Synchronous: it returns the address formatted for the given FormattingType, or null, which
     * callers must handle. The schedule call below instead returns a Future that must be awaited.
     */
    public external fun formattedAddress(type: FormattingType): FormattedAddress?

    public external fun publicTransportScheduleInfo(departureTimeUtc: Long): Future<PublicTransportDirectoryScheduleInfo>

    /**
     * Native implementations behind the public getters above. The external binding resolves by
     * name, so renaming one without the native side breaks that getter.
     */
    private external fun _title(): String

    private external fun _titleAddition(): String

    private external fun _subtitle(): String

    private external fun _description(): String

    private external fun _id(): DgisObjectId

    private external fun _markerPosition(): GeoPointWithElevation

    private external fun _address(): Address

    private external fun _attributes(): List<Attribute>

    private external fun _contextAttributes(): List<Attribute>

    private external fun _timeZoneOffset(): ru.alneria.sdk.Duration

    private external fun _openingHours(): OpeningHours

    private external fun _contactInfos(): List<ContactInfo>

    private external fun _reviews(): Reviews

    private external fun _parkingInfo(): ParkingInfo

    private external fun _workStatus(): WorkStatus

    private external fun _levelId(): LevelId

    private external fun _types(): List<ObjectType>

    private external fun _entrances(): List<EntranceInfo>

    /**
     * Nullable native results stay nullable through the getter, and no default or unwrapping is
     * applied in Kotlin.
     */
    private external fun _tradeLicense(): TradeLicense?

    private external fun _buildingInfo(): BuildingInfo

    private external fun _branchesInfo(): BranchesInfo

    private external fun _chargingStation(): ChargingStation?

    private external fun _rubricIds(): List<RubricId>

    private external fun _orgInfo(): OrgInfo

    private external fun _group(): List<GroupItem>

    private external fun _routeInfos(): List<PublicTransportDirectoryRouteInfo>

    private external fun _platformIds(): List<DgisObjectId>

    private external fun _nearestParkingIds(): List<DgisObjectId>

    private external fun _nearestStations(): List<NearestStation>

    private external fun _nearestPlatforms(): List<NearestPlatform>

    /**
     * The empty companion lets other code declare extension functions on
     * DirectoryObject.Companion.
     */
    public companion object
}
