/*
 * Types that the directory files name as parameters, results or variants but read no member of.
 */
package ru.alneria.sdk.directory

class Address
class Attribute
class ContactInfo
class ParkingInfo
class EntranceInfo
class TradeLicense
class BuildingInfo
class BranchesInfo
class ChargingStation
class OrgInfo
class GroupItem
class FormattingType
class FormattedAddress
class PublicTransportDirectoryRouteInfo
class PublicTransportDirectoryScheduleInfo
class PublicTransportIntervalSchedule
class PublicTransportPreciseSchedule
class PublicTransportRouteType
class SearchQueryWithInfo
class IsOpenNow
class SearchSettings
class DirectoryFilter
