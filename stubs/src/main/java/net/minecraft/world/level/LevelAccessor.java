// Stand-in for Minecraft's LevelAccessor (not the real one): a level's sounds, particles and server.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.server.MinecraftServer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.core.particles.ParticleOptions;

public interface LevelAccessor extends LevelReader, LevelWriter, LevelTimeAccess, EntityGetter {
    void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
    MinecraftServer m_7654_();
}
