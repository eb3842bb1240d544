package ad.request;

public interface AdProvider {
}
