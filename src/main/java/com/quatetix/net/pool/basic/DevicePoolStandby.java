/*
 * Reuses the balancing scan but always starts it at the first device.
 */
package com.quatetix.net.pool.basic;

/**
 * 主备设备池：总是先取列表中第一台可用设备，其余设备仅在其不可用时使用
 */
public abstract class DevicePoolStandby extends DevicePoolBalance {

    @Override
    protected int startIndex() {
        return 0;
    }
}
