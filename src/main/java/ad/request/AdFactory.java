package ad.request;

public interface AdFactory {
}
