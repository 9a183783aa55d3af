package com.valvalia.core.extensions;

import com.valvalia.core.util.playerprofile.PlayerProfileCache;

/**
 * Added to every PlayerInfo by {@link com.valvalia.core.mixin.PlayerInfoMixin}: the skin wrapper stored on that entry.
 */
public interface PlayerInfoExtension {

    void supermartijn642corelib_setSkin(PlayerProfileCache.Skin skin);

    PlayerProfileCache.Skin supermartijn642corelib_getSkin();
}
