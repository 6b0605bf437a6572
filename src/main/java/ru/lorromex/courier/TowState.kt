package ru.lorromex.courier

import org.json.JSONArray
import org.json.JSONObject

// Режим эвакуатора: общие константы, этапы заказа и демонстрационные данные.

/** Этапы доставки автомобиля по порядку. */
val TowStages = listOf(
    "accepted", "enroute", "arrived", "loaded", "transporting", "at_destination", "delivered"
)

/** Подписи текущего состояния заказа. */
val TowStageLabels = mapOf(
    "new" to "\u041e\u0436\u0438\u0434\u0430\u0435\u0442 \u043F\u0440\u0438\u0451\u043C\u0430",
    "accepted" to "\u0417\u0430\u043A\u0430\u0437 \u043F\u0440\u0438\u043D\u044F\u0442",
    "enroute" to "\u0415\u0434\u0443 \u043A \u043A\u043B\u0438\u0435\u043D\u0442\u0443",
    "arrived" to "\u041D\u0430 \u043C\u0435\u0441\u0442\u0435 \u043F\u043E\u0434\u0430\u0447\u0438",
    "loaded" to "\u0410\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C \u043F\u043E\u0433\u0440\u0443\u0436\u0435\u043D",
    "transporting" to "\u0414\u043E\u0441\u0442\u0430\u0432\u043B\u044F\u044E \u0430\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C",
    "at_destination" to "\u041D\u0430 \u043C\u0435\u0441\u0442\u0435 \u043F\u0435\u0440\u0435\u0434\u0430\u0447\u0438",
    "delivered" to "\u0410\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C \u043F\u0435\u0440\u0435\u0434\u0430\u043D",
    "cancelled" to "\u0417\u0430\u043A\u0430\u0437 \u043E\u0442\u043C\u0435\u043D\u0451\u043D"
)

/** Подписи кнопки перехода к следующему этапу, по текущему этапу. */
val TowNextLabels = mapOf(
    "accepted" to "\u0415\u0434\u0443 \u043A \u043A\u043B\u0438\u0435\u043D\u0442\u0443",
    "enroute" to "\u042F \u043D\u0430 \u043C\u0435\u0441\u0442\u0435",
    "arrived" to "\u0410\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C \u043F\u043E\u0433\u0440\u0443\u0436\u0435\u043D",
    "loaded" to "\u041D\u0430\u0447\u0430\u0442\u044C \u0434\u043E\u0441\u0442\u0430\u0432\u043A\u0443",
    "transporting" to "\u041D\u0430 \u043C\u0435\u0441\u0442\u0435 \u043F\u0435\u0440\u0435\u0434\u0430\u0447\u0438",
    "at_destination" to "\u041F\u0435\u0440\u0435\u0434\u0430\u043B \u0430\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C"
)

/** Адрес сервера эвакуатора. */
const val TOW_SERVER = "https://tow-server.example"

/** Объекты массива по ключу; пустой список, если массива нет. */
fun JSONObject.towRows(key: String): List<JSONObject> =
    optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()

/** Демонстрационные данные для проверки интерфейса без сервера. */
fun towDemoBoard(): JSONObject = JSONObject()
    .put(
        "profile",
        JSONObject().put("name", "Александр").put("vehicle_name", "Газель Next")
            .put("plate", "А707АА70").put("capacity_kg", 3500).put("equipment", "platform")
            .put("online", false).put("version", 1)
    )
    .put(
        "position",
        JSONObject().put("latitude", 56.4905).put("longitude", 84.9743).put("fresh", true)
    )
    .put(
        "orders",
        JSONArray().put(
            JSONObject().put("id", 101).put("origin", "Томск, проспект Ленина, 10")
                .put("destination", "Томск, Фрунзе, 120").put("vehicle_name", "BMW 5 серии")
                .put("vehicle_plate", "А123АА70").put("description", "Не заводится. Колёса свободны, доступ к автомобилю есть.")
                .put("status", "new").put("stage", "new").put("courier_id", JSONObject.NULL)
                .put("courier_kopecks", 250000).put("version", 1)
                .put("pickup", JSONObject().put("latitude", 56.4805).put("longitude", 84.9453))
        )
    )
