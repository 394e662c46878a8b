package com.lorranix.android.model;

/**
 * A building: a place whose units are listings, loaded a page at a time.
 */
public class Location extends AbstractPlace {

    /** An empty building, to copy another into. */
    public Location(int units) {
        super(null);
        totalPlaces = units;
    }

    public Location(com.lorranix.android.xml.Property data) {
        super(data);
        totalPlaces = data.getUnitCount();
    }

    public String getPropertyId() {
        return data.getPropId();
    }

    public void copyFrom(Location other) {
        data = other.data;
        brand = other.brand;
        totalPlaces = other.totalPlaces;
        _parent = other._parent;
        _myIndex = other._myIndex;
        for (int i = 0; i < other.placeCount(); i++) {
            places.add(other.getPlace(i));
        }
    }

    @Override
    public boolean needsData() {
        return placeCount() == 0 && totalPlaces > 0;
    }

    /** Loads the first page of units. */
    @Override
    public void forwardFill() {
        PlaceResults results = _parent instanceof PlaceResults ? (PlaceResults) _parent : null;
        Property[] units = DataFacade.getDataObj().getLocationView(this, _myIndex, 0,
                results != null ? results.getSearchType() : -1);
        if (units != null) {
            for (Property unit : units) {
                addPlace(unit);
            }
        }
    }
}
