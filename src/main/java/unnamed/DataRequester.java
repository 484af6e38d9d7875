package unnamed;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * Creates a {@link DataFetcher} for the given model.
 *
 * @param <Y> The type of data the returned fetcher provides.
 */
public interface DataRequester<T, Y> {
    DataFetcher<Y> request(T cacheKey, int width, int height);
}
