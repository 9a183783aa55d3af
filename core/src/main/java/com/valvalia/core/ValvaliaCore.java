package com.valvalia.core;

import net.neoforged.fml.common.Mod;

/**
 * The class the loader constructs.
 */
@Mod("valvaliacore")
public class ValvaliaCore {
}
