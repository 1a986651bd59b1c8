/*
 * Carries the text of a search failure; GWSearcher fills it from an exception's toString.
 */
package neat.smart.assistance.collections.GWSearcher;

/**
 * Why a gateway search failed.
 */
public class ErrorInfo {
	private final String message;

	public ErrorInfo(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
