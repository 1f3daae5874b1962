/*
 * Lists thirteen tool kinds as enum constants; their order fixes each ordinal value.
 */
package com.cyterex.clean.activity;

public enum ToolType {
    JunkClean,

    MemoryBoost,

    PowerBoost,

    CpuCooler,

    DeviceCooler,

    SDOptimize,

    SDRestore,

    CpuOptimize,

    CpuRestore,

    PicSimilar,

    Uninstall,

    CleanSysCache,

    SpeedProtect
}
