/*
 * Supplies country data as a map of every country keyed by id and as the list offered at
 * registration. The first request builds a cache from the server response, or from the bundled
 * country.json asset if that request throws. Later calls reuse the cache. Both sources parse to
 * the same Res shape, which buildCache turns into lookups. Each loader calls a not-main-thread
 * check first.
 */
package vchat.common.manager

import com.google.gson.annotations.SerializedName
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.GsonUtil
import com.kevin.core.utils.ThreadChecker

import kotlin.LazyThreadSafetyMode

class CountryManager private constructor() {

    private var cache: CountryListCache? = null

    /**
     * Returns a new HashMap, so callers can change their copy without touching the cache.
     */
    fun getCountryMap(): Map<Int, Country> {
        val cache = getCountryListCache()
        val map = HashMap<Int, Country>()
        map.putAll(cache.all)
        return map
    }

    /**
     * Returns a copy, so the cached registration list stays unchanged.
     */
    fun getCountryList(): List<Country> {
        val cache = getCountryListCache()
        return ArrayList(cache.register)
    }

    // Falls back to the bundled asset when the server request fails
    @Synchronized
    private fun getCountryListCache() = (cache ?: (try {
        // The load runs only while cache is null. The method is synchronized, so concurrent first
        // callers load once and the others read the stored result.
        loadFromServer()
    } catch (e: Exception) {
        loadFromAssets()
    })).apply { cache = this }

    @Synchronized
    private fun loadFromServer(): CountryListCache {
        ThreadChecker.checkNotMainThread()
        val res = RestClient.builder().apply {
            setUrl("/matche/common/commonApi/AppStart")
        }.buildSync(Res::class.java).execute()
        return buildCache(res)
    }

    private fun loadFromAssets(): CountryListCache {
        ThreadChecker.checkNotMainThread()
        val builder = StringBuilder()
        val reader = KlCore.getApplicationContext().assets.open("country.json").bufferedReader()
        reader.use {
            builder.append(it.readText())
        }
        val res: Res = GsonUtil.fromJson<Res>(builder.toString(), Res::class.java)
        return buildCache(res)
    }


    /**
     * Indexes every country by id, then turns each id list into countries in that list's order.
     * Ids missing from the country list are skipped, and a null list leaves its result empty. For
     * example, countries 1 and 2 with register_country [2, 9] give a register list holding only
     * country 2. A repeated id in the country list keeps the later entry.
     */
    private fun buildCache(res: Res): CountryListCache {
        val list = res.list
        val search = ArrayList<Country>()
        val register = ArrayList<Country>()
        val pay = ArrayList<Country>()

        val all = HashMap<Int, Country>()
        list.forEach {
            all[it.id] = it
        }
        res.pay_country?.forEach {
            all[it]?.let { country ->
                pay.add(country)
            }
        }

        res.register_country?.forEach {
            all[it]?.let { country ->
                register.add(country)
            }
        }

        res.search_country?.forEach {
            all[it]?.let { country ->
                search.add(country)
            }
        }
        return CountryListCache(all, register, search, pay)
    }

    private data class CountryListCache(val all: Map<Int, Country>, val register: List<Country>, val search: List<Country>, val pay: List<Country>)

    private data class Res(
        @SerializedName("country")
        var list: ArrayList<Country>,

        @SerializedName("register_country")
        var register_country: ArrayList<Int>? = null,

        @SerializedName("search_country")
        var search_country: ArrayList<Int>? = null,

        @SerializedName("pay_country")
        var pay_country: ArrayList<Int>? = null
    )

    data class Country(
        @SerializedName("id")
        var id: Int,

        @SerializedName("name")
        var name: String,

        @SerializedName("flag")
        var flag: String,

        @SerializedName("code")
        var code: String
    )

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CountryManager() }
    }

}
