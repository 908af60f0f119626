/*
 * Fetches meme data synchronously over HTTP. The GIF and sticker calls take a caller-supplied
 * parameter map, and the category call takes none. Each call builds a request on RestClient, sets
 * a relative path, and blocks in execute() until the response is parsed into the given bean class.
 */
package vchat.faceme.message.model;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.Map;

import vchat.common.util.ParamsUtils;

public class MemeApi {
	public static MemeItemBean getMemeGifs(Map<String, Object> updatePage) {
		RestClientBuilder builder = RestClient.builder();
		builder.setUrl("/matche/common/commonApi/GetMeGif");
		// The map goes through ParamsUtils before it is attached, and the same map object is then
		// sent.
		ParamsUtils.passThrough(updatePage);
		builder.setParams(updatePage);
		return builder.buildSync(MemeItemBean.class).execute();
	}

	public static MemeItemBean getMemeStickers(Map<String, Object> updatePage) {
		RestClientBuilder builder = RestClient.builder();
		builder.setUrl("/matche/common/commonApi/GetMeSticker");
		ParamsUtils.passThrough(updatePage);
		builder.setParams(updatePage);
		return builder.buildSync(MemeItemBean.class).execute();
	}

	public static MemeCatalogItemBean getMemeCategories() {
		RestClientBuilder builder = RestClient.builder();
		builder.setUrl("/matche/common/commonApi/GetMeStickerCate");
		return builder.buildSync(MemeCatalogItemBean.class).execute();
	}
}
