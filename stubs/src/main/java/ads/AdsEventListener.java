// Stands in for the ad SDK's event listener (see AdsMediaSourceWrapper): with no ads it hears nothing.
package ads;

public class AdsEventListener {
}
