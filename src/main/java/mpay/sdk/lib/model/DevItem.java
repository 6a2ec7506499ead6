package mpay.sdk.lib.model;

public class DevItem {
    public String dev_name;
    public String dev_address;

    public DevItem(String name, String address, boolean bonded, int rssi) {
        dev_name = name;
        dev_address = address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DevItem && dev_address != null && dev_address.equals(((DevItem) o).dev_address);
    }

    @Override
    public int hashCode() {
        return dev_address == null ? 0 : dev_address.hashCode();
    }
}
