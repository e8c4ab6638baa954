// Stand-in for the Daum map SDK's MapPOIItem: a marker placed on a MapView.
package net.daum.mf.map.api;

public class MapPOIItem {

    public enum MarkerType {
        BluePin, RedPin
    }

    private String itemName;
    private int tag;
    private MapPoint mapPoint;
    private MarkerType markerType = MarkerType.BluePin;
    private MarkerType selectedMarkerType;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    String getItemName() {
        return itemName;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    MarkerType getMarkerType() {
        return markerType;
    }

    public void setSelectedMarkerType(MarkerType selectedMarkerType) {
        this.selectedMarkerType = selectedMarkerType;
    }

    MarkerType getSelectedMarkerType() {
        return selectedMarkerType;
    }
}
