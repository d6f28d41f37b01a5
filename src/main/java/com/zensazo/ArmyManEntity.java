/*
 * A toy-soldier mob that fights inside a battle run by a BattleControllerBlockEntity. Team, role,
 * state, order, pose, squad, sculpt, collision and the animation clock live in synced entity data,
 * so clients read them for rendering; ammunition, magazine, cooldowns, waypoints and the battle
 * binding are server fields written to and read from the entity's tag. Each server tick checks the
 * bound controller first: a missing controller unbinds the unit and puts it in SETUP, a changed
 * generation removes it, and a controller that is not RUNNING pauses it. Only then does combatTick
 * choose between specialist work, healing, shooting and moving by order. bind must precede
 * activate so controller() can resolve.
 */
package com.zensazo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ArmyManEntity extends PathfinderMob implements BattleActor {
	/**
	 * Ticks of battle time, advanced once per server tick only while the controller is RUNNING and
	 * the unit is in COMBAT or DOWNED, so it stands still during a pause.
	 */
	private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData
			.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> ANIMATION = SynchedEntityData
			.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Clock value when the current animation began; the default of -100 makes animationAge read
	 * 100 on a fresh unit, so no animation counts as just started.
	 */
	private static final EntityDataAccessor<Integer> ANIM_START = SynchedEntityData
			.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Written every combat tick from the horizontal-velocity test in m_8119_ and forced false by a
	 * HOLD order.
	 */
	private static final EntityDataAccessor<Boolean> MOVING = SynchedEntityData
			.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * magazine counts shots left before a reload and is refilled to magazineSize(); radioCalls
	 * counts successful reinforcement calls, capped at 2; specialTicks counts specialistTick calls
	 * and resets after a call; windup counts down a grenadier's delayed throw.
	 */
	private int magazine = 8, radioCalls, specialTicks, windup;
	/**
	 * Kept as a UUID rather than an entity so the target can be looked up again when the windup
	 * ends, and so it survives saving.
	 */
	private java.util.UUID pendingTarget;

	@Override
	public java.util.UUID battleKey() {
		return battleId;
	}

	@Override
	public int epoch() {
		return generation;
	}

	@Override
	public java.util.UUID ownerId() {
		return placer;
	}

	@Override
	public List<BlockPos> route() {
		// Hands out the waypoints list itself, so a caller that changes it changes this unit's
		// route.
		return waypoints;
	}

	public int animationClock() {
		return f_19804_.m_135370_(CLOCK);
	}

	public int animation() {
		return f_19804_.m_135370_(ANIMATION);
	}

	/**
	 * Ticks since the last animate call, measured on CLOCK; because CLOCK stops while the battle
	 * is not running, animations freeze during a pause.
	 */
	public int animationAge() {
		return animationClock() - f_19804_.m_135370_(ANIM_START);
	}

	public boolean marching() {
		return f_19804_.m_135370_(MOVING);
	}

	public int radioCalls() {
		return radioCalls;
	}

	/**
	 * Stamps the start with the current clock, so animationAge restarts at 0 for the new animation
	 * code.
	 */
	private void animate(int animation) {
		f_19804_.m_135381_(ANIMATION, animation);
		f_19804_.m_135381_(ANIM_START, animationClock());
	}

	/**
	 * Enum fields are stored as ordinals and read back through Types.byId; SCULPT uses -1 for an
	 * automatically chosen figure style.
	 */
	private static final EntityDataAccessor<Integer> TEAM = SynchedEntityData.m_135353_(ArmyManEntity.class,
			EntityDataSerializers.f_135028_), ROLE = SynchedEntityData.m_135353_(ArmyManEntity.class,
					EntityDataSerializers.f_135028_),
			STATE = SynchedEntityData.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_),
			ORDER = SynchedEntityData.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_),
			POSE = SynchedEntityData.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_),
			SCULPT = SynchedEntityData.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_),
			SQUAD = SynchedEntityData.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> COLLISION = SynchedEntityData
			.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * placer decides who may edit the unit in canEdit; battleId, controllerPos and generation are
	 * filled in by bind and cleared in m_8119_ when the controller can't be found.
	 */
	public java.util.UUID placer, battleId;
	public net.minecraft.core.BlockPos controllerPos;
	public int generation;
	/**
	 * Route for the ADVANCE order, walked in order by waypointIndex; loading keeps at most 16
	 * entries.
	 */
	public final java.util.List<BlockPos> waypoints = new java.util.ArrayList<>();
	private static final EntityDataAccessor<Boolean> PARACHUTE = SynchedEntityData
			.m_135353_(ArmyManEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Point the parachute drifts toward; on landing it becomes the only waypoint.
	 */
	private BlockPos dropRally;

	public boolean parachuting() {
		return f_19804_.m_135370_(PARACHUTE);
	}

	/**
	 * Sets both flags that setBattleState ties to being out of combat and zeroes velocity, so the
	 * unit hangs still until parachuteTick moves it down step by step.
	 */
	public void beginDrop(BlockPos rally) {
		f_19804_.m_135381_(PARACHUTE, true);
		dropRally = rally;
		m_20242_(true);
		m_21557_(true);
		m_21573_().m_26573_();
		m_20256_(Vec3.f_82478_);
	}

	/**
	 * cooldown is ticks until the next shot or heal; downedTicks counts running ticks spent
	 * DOWNED; ammunition is total rounds, capped at 120 by resupply.
	 */
	private int waypointIndex, cooldown, downedTicks, ammunition = 120;
	private LivingEntity enemy;
	/**
	 * Position recorded on activate; it is the default move destination and the centre that DEFEND
	 * guards.
	 */
	private Vec3 anchor = Vec3.f_82478_;

	/**
	 * Sets the same two flags that setBattleState uses for non-combat states, so a newly built
	 * unit stays frozen until it is activated.
	 */
	public ArmyManEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		m_21530_();
		m_21557_(true);
		m_20242_(true);
		m_274367_(1);
	}

	public static AttributeSupplier.Builder attributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22279_, .22)
				.m_22268_(Attributes.f_22277_, 36).m_22268_(Attributes.f_22278_, .85);
	}

	protected void m_8099_() {
	}

	/**
	 * Defaults: no parachute, state ordinal 0, collision on, SCULPT -1 for automatic styling, and
	 * ANIM_START -100 so no animation appears in progress.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(PARACHUTE, false);
		f_19804_.m_135372_(CLOCK, 0);
		f_19804_.m_135372_(ANIMATION, 0);
		f_19804_.m_135372_(ANIM_START, -100);
		f_19804_.m_135372_(MOVING, false);
		f_19804_.m_135372_(TEAM, 0);
		f_19804_.m_135372_(ROLE, 0);
		f_19804_.m_135372_(STATE, 0);
		f_19804_.m_135372_(ORDER, 0);
		f_19804_.m_135372_(POSE, 0);
		f_19804_.m_135372_(SQUAD, 0);
		f_19804_.m_135372_(COLLISION, true);
		f_19804_.m_135372_(SCULPT, -1);
	}

	@Override
	public Types.ArmyTeam armyTeam() {
		return Types.byId(Types.ArmyTeam.values(), f_19804_.m_135370_(TEAM));
	}

	public Types.UnitRole role() {
		return Types.byId(Types.UnitRole.values(), f_19804_.m_135370_(ROLE));
	}

	@Override
	public Types.BattleState battleState() {
		return Types.byId(Types.BattleState.values(), f_19804_.m_135370_(STATE));
	}

	@Override
	public Types.BattleOrder order() {
		return Types.byId(Types.BattleOrder.values(), f_19804_.m_135370_(ORDER));
	}

	public Types.UnitPose unitPose() {
		return Types.byId(Types.UnitPose.values(), f_19804_.m_135370_(POSE));
	}

	public int squad() {
		return f_19804_.m_135370_(SQUAD);
	}

	public boolean collision() {
		return f_19804_.m_135370_(COLLISION);
	}

	public int ammunition() {
		return ammunition;
	}

	/**
	 * Adds no more than the room left under 120 and returns what was added; with 100 rounds,
	 * resupply(50) adds 20 and returns 20, and if ammunition already exceeds 120 the max keeps the
	 * room at 0.
	 */
	public int resupply(int amount) {
		int n = Math.min(amount, Math.max(0, 120 - ammunition));
		ammunition += n;
		return n;
	}

	public int sculptId() {
		return f_19804_.m_135370_(SCULPT);
	}

	/**
	 * A negative sculpt id means the style is derived from the current role and pose; otherwise
	 * the stored id selects a fixed style.
	 */
	public FigureStyle figureStyle() {
		return sculptId() < 0 ? FigureStyle.automatic(role(), unitPose()) : FigureStyle.fromId(sculptId());
	}

	/**
	 * Copying the style's role through setRole also refills the magazine for that role.
	 */
	public void setFigureStyle(FigureStyle style) {
		f_19804_.m_135381_(SCULPT, style.ordinal());
		setRole(style.role);
		setUnitPose(style.pose);
	}

	public void automaticSculpt() {
		f_19804_.m_135381_(SCULPT, -1);
	}

	@Override
	public void setArmyTeam(Types.ArmyTeam t) {
		f_19804_.m_135381_(TEAM, t.ordinal());
	}

	/**
	 * Changing role discards any partly used magazine and loads a full one sized for the new role.
	 */
	public void setRole(Types.UnitRole r) {
		f_19804_.m_135381_(ROLE, r.ordinal());
		magazine = magazineSize();
	}

	/**
	 * Machine gunners hold 24 rounds, bazooka, grenadier and mortar hold 1, and every other role
	 * holds 8.
	 */
	private int magazineSize() {
		return role() == Types.UnitRole.MACHINE_GUNNER ? 24
				: role() == Types.UnitRole.BAZOOKA || role() == Types.UnitRole.GRENADIER
						|| role() == Types.UnitRole.MORTAR ? 1 : 8;
	}

	@Override
	public void setOrder(Types.BattleOrder o) {
		f_19804_.m_135381_(ORDER, o.ordinal());
		if (o == Types.BattleOrder.HOLD) {
			m_21573_().m_26573_();
			m_20256_(new Vec3(0, m_20184_().f_82480_, 0));
			f_19804_.m_135381_(MOVING, false);
		}
	}

	public void setUnitPose(Types.UnitPose p) {
		f_19804_.m_135381_(POSE, p.ordinal());
	}

	public void setSquad(int s) {
		// floorMod keeps squads within 0 to 15 even for negative input: -1 becomes 15 and 17
		// becomes 1.
		f_19804_.m_135381_(SQUAD, Math.floorMod(s, 16));
	}

	public void setCollision(boolean b) {
		f_19804_.m_135381_(COLLISION, b);
	}

	@Override
	public boolean canEdit(Player player) {
		return player.m_150110_().f_35937_ || placer == null || placer.equals(player.m_20148_());
	}

	@Override
	public boolean operational() {
		return battleState() == Types.BattleState.COMBAT;
	}

	/**
	 * BattleReport is told before STATE is written, so during that call battleState() still
	 * returns the old state. Leaving COMBAT also stops navigation, zeroes velocity and drops the
	 * current enemy.
	 */
	@Override
	public void setBattleState(Types.BattleState state) {
		BattleReport.transition(this, state);
		f_19804_.m_135381_(STATE, state.ordinal());
		m_21557_(state != Types.BattleState.COMBAT);
		m_20242_(state != Types.BattleState.COMBAT);
		if (state != Types.BattleState.COMBAT) {
			m_21573_().m_26573_();
			m_20256_(Vec3.f_82478_);
			enemy = null;
		}
	}

	@Override
	public void bind(BattleControllerBlockEntity c) {
		controllerPos = c.m_58899_();
		battleId = c.battleId;
		generation = c.generation;
	}

	/**
	 * Returns null on the client, without a bound position, or when the block entity there is not
	 * a controller carrying this unit's battleId, so a replaced controller is never treated as
	 * this battle's.
	 */
	@Override
	public BattleControllerBlockEntity controller() {
		if (controllerPos == null || !(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl))
			return null;
		sl.m_46745_(controllerPos);
		return sl.m_7702_(controllerPos) instanceof BattleControllerBlockEntity c
				&& java.util.Objects.equals(c.battleId, battleId) ? c : null;
	}

	/**
	 * A null battleId never matches, so unbound units are never in the same battle, not even with
	 * each other; generations must also agree.
	 */
	public boolean sameBattle(ArmyManEntity other) {
		return battleId != null && battleId.equals(other.battleId) && generation == other.generation;
	}

	@Override
	public void activate() {
		anchor = m_20182_();
		setBattleState(Types.BattleState.COMBAT);
		if (figureStyle() == FigureStyle.PARATROOPER && m_9236_().m_45756_(this, m_20191_().m_82386_(0, -1, 0)))
			beginDrop(m_20183_());
	}

	/**
	 * Writes one value into the yaw and the three stored yaw fields so the body, head and previous
	 * yaw all agree and the figure turns at once.
	 */
	public void face(float yaw) {
		m_146922_(yaw);
		m_5616_(yaw);
		m_5618_(yaw);
		f_19859_ = yaw;
		f_20886_ = yaw;
		f_20884_ = yaw;
	}

	@Override
	public boolean m_6094_() {
		return operational() && collision();
	}

	@Override
	public void m_7334_(Entity e) {
		if (m_6094_())
			super.m_7334_(e);
	}

	@Override
	public void m_5997_(double x, double y, double z) {
		// Out-of-combat units ignore this motion call, which keeps frozen figures in place.
		if (operational())
			super.m_5997_(x, y, z);
	}

	// Units never despawn by distance.
	@Override
	public boolean m_6785_(double d) {
		return false;
	}

	/**
	 * DOWNED and DESTROYED units always lie prone, whatever pose their style gives.
	 */
	private Types.UnitPose physicalPose() {
		return battleState() == Types.BattleState.DOWNED || battleState() == Types.BattleState.DESTROYED
				? Types.UnitPose.PRONE : figureStyle().pose;
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		if (!f_19804_.m_285897_(SCULPT))
			return EntityDimensions.m_20395_(.32f, .68f);
		return switch (physicalPose()) {
			case PRONE -> EntityDimensions.m_20395_(.58f, .18f);
			case KNEELING -> EntityDimensions.m_20395_(.34f, .52f);
			default -> EntityDimensions.m_20395_(.30f, .68f);
		};
	}

	@Override
	protected float m_6431_(Pose pose, EntityDimensions size) {
		// Eye height is 81% of the height: a standing figure of .68 gets about .55, a prone one of
		// .18 about .146.
		return size.f_20378_ * .81f;
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		super.m_7350_(key);
		if (key == SCULPT || key == POSE || key == ROLE || key == STATE) {
			Vec3 position = m_20182_();
			m_6210_();
			m_146884_(position);
		}
	}

	/**
	 * Builds a footprint rectangle per pose, rotates its four corners by yaw and takes their
	 * bounds. At yaw 0, th is 180 degrees, so sn is about 0 and cs is -1, and a standing box spans
	 * x -.15..15 and z -.13..10; at yaw 90, sn is 1 and cs is 0, so it spans x -.10..13 and z
	 * -.15..15.
	 */
	@Override
	protected net.minecraft.world.phys.AABB m_142242_() {
		if (!f_19804_.m_285897_(SCULPT))
			return super.m_142242_();
		Types.UnitPose p = physicalPose();
		double half = p == Types.UnitPose.PRONE ? .16 : .15;
		double front = p == Types.UnitPose.PRONE ? -.19 : (p == Types.UnitPose.KNEELING ? -.17 : -.10);
		double back = p == Types.UnitPose.PRONE ? .48 : (p == Types.UnitPose.KNEELING ? .22 : .13);
		double th = Math.toRadians(180 - m_146908_()), sn = Math.sin(th), cs = Math.cos(th);
		// Starting bounds of 9 and -9 lie outside any corner, so the first corner always replaces
		// them.
		double minx = 9, minz = 9, maxx = -9, maxz = -9;
		for (double x : new double[] { -half, half })
			for (double z : new double[] { front, back }) {
				double rx = x * cs + z * sn, rz = z * cs - x * sn;
				minx = Math.min(minx, rx);
				maxx = Math.max(maxx, rx);
				minz = Math.min(minz, rz);
				maxz = Math.max(maxz, rz);
			}
		return new net.minecraft.world.phys.AABB(m_20185_() + minx, m_20186_(), m_20189_() + minz,
				m_20185_() + maxx, m_20186_() + m_6972_(m_20089_()).f_20378_, m_20189_() + maxz);
	}

	@Override
	public void m_8119_() {
		if (!m_9236_().f_46443_ && battleId != null) {
			BattleControllerBlockEntity c = controller();
			if (c == null) {
				battleId = null;
				controllerPos = null;
				setBattleState(Types.BattleState.SETUP);
			} else if (generation != c.generation) {
				m_146870_();
				return;
			} else if (c.phase != BattleControllerBlockEntity.RUNNING && operational())
				setBattleState(Types.BattleState.PAUSED);
		}
		// Whether the unit is frozen, its position and its yaw are captured before the base tick,
		// so a frozen server unit can be snapped back to them afterwards.
		boolean frozen = !operational();
		Vec3 pos = m_20182_();
		float yaw = m_146908_();
		if (frozen || parachuting()) {
			m_20256_(Vec3.f_82478_);
			m_20242_(true);
		}
		// FinalBattle.canStep can skip a combat unit's whole server tick, base movement and box
		// update included; clients and out-of-combat units always run the base tick.
		if (m_9236_().f_46443_ || !operational() || FinalBattle.canStep(this))
			super.m_8119_();
		else
			return;
		if (frozen && !m_9236_().f_46443_) {
			m_146884_(pos);
			m_20256_(Vec3.f_82478_);
			face(yaw);
		}
		if (m_9236_().f_46443_)
			return;
		// A downed unit still finishes a parachute drop while the battle runs, and after more than
		// 400 running ticks, about 20 seconds, it becomes DESTROYED unless a medic revives it
		// first.
		if (battleState() == Types.BattleState.DOWNED) {
			if (parachuting() && controller() != null && controller().phase == BattleControllerBlockEntity.RUNNING)
				parachuteTick();
			BattleControllerBlockEntity c = controller();
			if (c != null && c.phase == BattleControllerBlockEntity.RUNNING && ++downedTicks > 400)
				setBattleState(Types.BattleState.DESTROYED);
		}
		if (operational() || battleState() == Types.BattleState.DOWNED) {
			BattleControllerBlockEntity c = controller();
			if (c != null && c.phase == BattleControllerBlockEntity.RUNNING)
				f_19804_.m_135381_(CLOCK, animationClock() + 1);
		}
		if (operational()) {
			// Marching follows horizontal velocity.
			f_19804_.m_135381_(MOVING, m_20184_().m_165925_() > .0002);
			combatTick();
		}
		// Reapplies the yaw-rotated box every tick this point is reached, because the box depends
		// on facing and pose.
		m_20011_(m_142242_());
	}

	/**
	 * Moves the unit directly rather than through velocity, which is zeroed before and after.
	 * Sideways drift is .8% of the distance to the rally, clamped to .025 per tick, and the fall
	 * is .10 per tick; a rally 10 blocks east gives .08, clamped to .025.
	 */
	private void parachuteTick() {
		m_20242_(true);
		m_21557_(true);
		m_20256_(Vec3.f_82478_);
		Vec3 delta = dropRally == null ? Vec3.f_82478_
				: Vec3.m_82539_(dropRally).m_82546_(m_20182_());
		m_6478_(net.minecraft.world.entity.MoverType.SELF,
				new Vec3(Mth.m_14008_(delta.f_82479_ * .008, -.025, .025), -.10,
						Mth.m_14008_(delta.f_82481_ * .008, -.025, .025)));
		m_20256_(Vec3.f_82478_);
		f_19789_ = 0;
		// Any of the three landing checks ends the drop, restores the two flags from the current
		// combat state and sends the unit to its rally point with ADVANCE.
		if (f_19863_ || m_20096_() || m_20069_()) {
			f_19804_.m_135381_(PARACHUTE, false);
			m_21557_(!operational());
			m_20242_(!operational());
			if (dropRally != null) {
				waypoints.clear();
				waypoints.add(dropRally);
				setOrder(Types.BattleOrder.ADVANCE);
			}
		}
	}

	/**
	 * Includes units of every team, as long as they are in the same battle and generation.
	 */
	private java.util.List<ArmyManEntity> nearby(double r) {
		return m_9236_().m_6443_(ArmyManEntity.class, m_20191_().m_82400_(r),
				u -> u != this && sameBattle(u));
	}

	/**
	 * Order of precedence: parachute, cooldown countdown, grenade windup, specialist work, firing
	 * between retargets, and on retarget ticks medic work, then fighting, then moving by order.
	 */
	private void combatTick() {
		if (parachuting()) {
			parachuteTick();
			return;
		}
		if (cooldown > 0)
			cooldown--;
		// While a windup is counting down the unit does nothing else; at zero the throw happens
		// only if the stored UUID still finds a living enemy.
		if (windup > 0) {
			if (--windup == 0 && pendingTarget != null
					&& m_9236_() instanceof net.minecraft.server.level.ServerLevel sl
					&& sl.m_8791_(pendingTarget) instanceof LivingEntity target && enemy(target))
				fireNow(target);
			return;
		}
		if ((role() == Types.UnitRole.RADIO || role() == Types.UnitRole.ENGINEER) && specialistTick())
			return;
		// Adding the entity id staggers retargeting, so units don't all search on the same tick:
		// id 7 searches on ticks whose count ends in 3.
		if ((f_19797_ + m_19879_()) % 10 != 0) { // Between retargeting ticks, keep firing at the current enemy.
			// Range is compared squared: a range of 12 allows a squared distance up to 144.
			if (enemy != null && enemy(enemy) && m_20280_(enemy) <= role().range * role().range && cooldown == 0
					&& ammunition > 0)
				fire(enemy);
			return;
		}
		BattleControllerBlockEntity c = controller();
		if (c == null || c.phase != BattleControllerBlockEntity.RUNNING)
			return;
		// A medic picks the nearest teammate that is not a medic and is either DOWNED or hurt
		// while in combat. 2.25 is 1.5 blocks squared: farther away it walks over unless holding,
		// and in reach, with the cooldown clear and the sight check passing, it heals 7 capped at
		// max health, revives and waits 50 ticks.
		if (role() == Types.UnitRole.MEDIC) {
			var patient = nearby(10).stream()
					.filter(u -> u.armyTeam() == armyTeam() && u.role() != Types.UnitRole.MEDIC
							&& (u.battleState() == Types.BattleState.DOWNED
									|| (u.operational() && u.m_21223_() < u.m_21233_())))
					.min(java.util.Comparator.comparingDouble(this::m_20280_)).orElse(null);
			if (patient != null) {
				if (m_20280_(patient) > 2.25 && order() != Types.BattleOrder.HOLD)
					m_21573_().m_5624_(patient, 1);
				else if (m_20280_(patient) <= 2.25 && cooldown == 0 && m_142582_(patient)) {
					patient.m_21153_(Math.min(patient.m_21233_(), patient.m_21223_() + 7));
					patient.downedTicks = 0;
					patient.setBattleState(Types.BattleState.COMBAT);
					cooldown = 50;
					((net.minecraft.server.level.ServerLevel) m_9236_())
							.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_,
									patient.m_20185_(), patient.m_20186_() + .6, patient.m_20189_(), 5, .15,
									.15, .15, 0);
				}
				// A medic with a patient forgets its enemy and skips shooting and moving this
				// tick.
				enemy = null;
				return;
			}
		}
		// Mortars ignore the sight check but skip targets within 4 blocks, 16 squared; every other
		// role needs the sight check to pass. TacticalOrders decides which candidate comes first.
		enemy = targets(role().range).stream()
				.filter(u -> role() == Types.UnitRole.MORTAR ? m_20280_(u) > 16 : m_142582_(u))
				.min(TacticalOrders.comparator(this)).orElse(null);
		if (enemy != null) {
			// Shoots only when GroundTactics.cover returns false and the CoverUntil time stored in
			// persistent data is not later than the clock; either way the unit doesn't move while
			// it has an enemy.
			if (!GroundTactics.cover(this, enemy) && getPersistentData().m_128451_("CoverUntil") <= animationClock()) {
				m_21573_().m_26573_();
				m_21563_().m_24960_(enemy, 180, 180);
				// atan2 gives the angle from +x, and subtracting 90 turns it into yaw: an enemy
				// straight along +z gives 90 - 90 = 0.
				face((float) (Math.toDegrees(
						Math.atan2(enemy.m_20189_() - m_20189_(), enemy.m_20185_() - m_20185_())) - 90));
				if (cooldown == 0 && ammunition > 0)
					fire(enemy);
			}
			return;
		}
		if (order() == Types.BattleOrder.HOLD) {
			m_21573_().m_26573_();
			return;
		}
		Vec3 destination = anchor;
		if (order() == Types.BattleOrder.FOLLOW) {
			// The leader is the squad mate with the lowest entity id that is in combat and not
			// itself following; within 2 blocks, 4 squared, the follower targets its own spot and
			// stays put.
			var leader = nearby(40).stream().filter(u -> u.armyTeam() == armyTeam() && u.squad() == squad()
					&& u.operational() && u.order() != Types.BattleOrder.FOLLOW)
					.min(java.util.Comparator.comparingInt(Entity::m_19879_)).orElse(null);
			if (leader != null)
				destination = m_20280_(leader) > 4 ? leader.m_20182_() : m_20182_();
		} else if (order() == Types.BattleOrder.ADVANCE) {
			if (!waypoints.isEmpty()) {
				// Index is clamped to the last waypoint, and it advances once the unit is within
				// about 1.18 blocks, 1.4 squared, so the last point is held.
				destination = Vec3.m_82539_(waypoints.get(Math.min(waypointIndex, waypoints.size() - 1)));
				if (m_20182_().m_82557_(destination) < 1.4 && waypointIndex < waypoints.size() - 1)
					waypointIndex++;
			} else {
				// With no route, the nearest target within 64 is the default, and an objective
				// from the controller's invasion replaces it when one exists.
				var target = targets(64).stream().min(java.util.Comparator.comparingDouble(this::m_20280_)).orElse(null);
				if (target != null)
					destination = target.m_20182_();
				Vec3 objective = c.invasion.objective(this);
				if (objective != null)
					destination = objective;
			}
		} else if (order() == Types.BattleOrder.DEFEND) {
			// Chases only enemies that are within 12 of this unit and also within 12 blocks, 144
			// squared, of the anchor, so defenders don't leave their post for distant foes.
			var target = nearby(12).stream().filter(u -> u.operational() && u.armyTeam() != armyTeam()
					&& u.m_20182_().m_82557_(anchor) < 144)
					.min(java.util.Comparator.comparingDouble(this::m_20280_)).orElse(null);
			if (target != null)
				destination = target.m_20182_();
		}
		// CommandGroups may replace the destination. Movement happens only if that point is within
		// 64 blocks, 4096 squared, of the controller and more than 1 block away; otherwise
		// navigation stops.
		destination = CommandGroups.destination(this, destination);
		if (destination.m_82557_(net.minecraft.world.phys.Vec3.m_82512_(controllerPos)) <= 4096
				&& m_20182_().m_82557_(destination) > 1)
			GroundTactics.move(this, destination);
		else
			m_21573_().m_26573_();
	}

	/**
	 * Returns true only while an engineer is busy with a mine, which ends combatTick; the radio
	 * path always returns false, so the operator still fights that tick.
	 */
	private boolean specialistTick() {
		specialTicks++;
		if (role() == Types.UnitRole.ENGINEER) {
			var mine = targets(7).stream()
					.filter(e -> e instanceof DioramaVehicleEntity v && v.isMine())
					.map(e -> (DioramaVehicleEntity) e)
					.min(java.util.Comparator.comparingDouble(this::m_20280_)).orElse(null);
			if (mine != null) {
				if (m_20280_(mine) > 4) {
					if (order() != Types.BattleOrder.HOLD)
						m_21573_().m_5624_(mine, 1);
				} else {
					m_21573_().m_26573_();
					// Particles every 10 ticks and a disarm every 40 while the engineer is within
					// 2 blocks of the mine.
					if (specialTicks % 10 == 0)
						((net.minecraft.server.level.ServerLevel) m_9236_())
								.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
										mine.m_20185_(), mine.m_20186_() + .3, mine.m_20189_(), 2, .05, .1, .05, 0);
					if (specialTicks % 40 == 0) {
						mine.disarm();
						animate(5);
					}
				}
				return true;
			}
		}
		// After 200 ticks a radio operator tries up to 8 spots spaced 45 degrees apart on a
		// 1.5-block circle, stopping at 2 spawns or when the controller is full.
		if (role() == Types.UnitRole.RADIO && radioCalls < 2 && specialTicks >= 200) {
			BattleControllerBlockEntity c = controller();
			if (c == null)
				return false;
			int spawned = 0;
			for (int i = 0; i < 8 && spawned < 2 && c.usedSlots() < BattleControllerBlockEntity.MAX_UNITS; i++) {
				ArmyManEntity reinforcement = ZensaZo.SOLDIER.get().m_20615_(m_9236_());
				if (reinforcement == null)
					continue;
				Vec3 at = m_20182_().m_82520_(Math.cos(i * Math.PI / 4) * 1.5, 0,
						Math.sin(i * Math.PI / 4) * 1.5);
				reinforcement.m_146884_(at);
				reinforcement.setArmyTeam(armyTeam());
				reinforcement.setFigureStyle(FigureStyle.ADVANCING_RIFLEMAN);
				reinforcement.placer = placer;
				reinforcement.setSquad(squad());
				reinforcement.setOrder(Types.BattleOrder.ADVANCE);
				reinforcement.waypoints.addAll(waypoints);
				// A reinforcement is kept only when its box fits and the block under it passes the
				// level's check; otherwise it is discarded and the next angle is tried.
				if (m_9236_().m_45756_(reinforcement, reinforcement.m_20191_())
						&& m_9236_().m_8055_(reinforcement.m_20183_().m_7495_())
								.m_60838_(m_9236_(), reinforcement.m_20183_().m_7495_())) {
					// Bound before being added and activated, so activate can enter combat with a
					// controller to report to.
					reinforcement.bind(c);
					m_9236_().m_7967_(reinforcement);
					reinforcement.activate();
					spawned++;
				} else
					reinforcement.m_146870_();
			}
			// Only a call that spawned someone counts toward the limit of 2 and restarts the
			// 200-tick wait; a failed attempt is retried on the next call.
			if (spawned > 0) {
				radioCalls++;
				specialTicks = 0;
				c.rosterSize += spawned;
				c.changed();
				animate(5);
				((net.minecraft.server.level.ServerLevel) m_9236_())
						.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_, m_20185_(),
								m_20186_() + .7, m_20189_(), 8, .3, .1, .3, 0);
			}
		}
		return false;
	}

	/**
	 * An empty magazine costs this shot: it refills and waits 65 ticks for a bazooka or 45 for
	 * others. A grenadier with rounds doesn't fire here but starts a 12-tick windup that
	 * combatTick completes through fireNow.
	 */
	private void fire(LivingEntity target) {
		if (magazine <= 0) {
			magazine = magazineSize();
			cooldown = role() == Types.UnitRole.BAZOOKA ? 65 : 45;
			animate(2);
			return;
		}
		if (role() == Types.UnitRole.GRENADIER) {
			pendingTarget = target.m_20148_();
			windup = 12;
			animate(3);
			return;
		}
		fireNow(target);
	}

	/**
	 * Casts a ray of the role's range that stops at the first solid block, then finds the nearest
	 * operational battle unit whose slightly inflated box the ray crosses.
	 */
	private void fireNow(LivingEntity target) {
		if (!enemy(target))
			return;
		Vec3 from = m_146892_();
		Vec3 direction = target.m_146892_().m_82546_(from).m_82541_();
		Vec3 end = from.m_82549_(direction.m_82490_(role().range));
		HitResult wall = m_9236_()
				.m_45547_(new ClipContext(from, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		end = wall.m_82450_();
		LivingEntity hit = null;
		// Starting from the wall distance means units behind the wall are never hit.
		double nearest = from.m_82557_(end);
		for (LivingEntity unit : m_9236_().m_6443_(LivingEntity.class,
				m_20191_().m_82400_(role().range + 1),
				e -> e != this && e instanceof BattleActor a && sameBattle(e) && a.operational())) {
			var point = unit.m_20191_().m_82400_(.06).m_82371_(from, end);
			if (point.isPresent() && point.get().m_82557_(from) < nearest) {
				nearest = point.get().m_82557_(from);
				hit = unit;
			}
		}
		// Except for mortars, nothing is spent unless the first unit on the line is an enemy, so a
		// teammate in the way blocks the shot.
		if (role() != Types.UnitRole.MORTAR && (hit == null || ((BattleActor) hit).armyTeam() == armyTeam()))
			return;
		// Ammunition, magazine and cooldown are spent only once the shot is certain.
		cooldown = role().cooldown;
		ammunition--;
		magazine--;
		if (role() != Types.UnitRole.GRENADIER)
			animate(role() == Types.UnitRole.BAZOOKA ? 4 : 1);
		var sl = (net.minecraft.server.level.ServerLevel) m_9236_();
		if (role() == Types.UnitRole.BAZOOKA || role() == Types.UnitRole.GRENADIER || role() == Types.UnitRole.MORTAR) {
			ToyProjectile shot = new ToyProjectile(ZensaZo.PROJECTILE.get(), m_9236_());
			shot.m_5602_(this);
			// Arguments differ by role: mortar 14 and 3, bazooka 20 and 2.5, grenadier 8 and 2.5;
			// the flag is true for every role but bazooka.
			shot.configure(this, role() != Types.UnitRole.BAZOOKA, role() == Types.UnitRole.MORTAR ? 14
					: role() == Types.UnitRole.BAZOOKA ? 20 : 8, role() == Types.UnitRole.MORTAR ? 3 : 2.5);
			shot.m_146884_(from);
			double arc = role() == Types.UnitRole.GRENADIER ? Math.min(.6, m_20270_(target) * .026) : 0;
			// Mortar and grenade shots are lobbed at the target's box centre with 50 or 25;
			// bazooka rockets fly straight along the aim.
			if (role() == Types.UnitRole.MORTAR || role() == Types.UnitRole.GRENADIER)
				shot.lobAt(target.m_20191_().m_82399_(),
						role() == Types.UnitRole.MORTAR ? 50 : 25);
			else
				shot.m_6686_(direction.f_82479_, direction.f_82480_ + arc, direction.f_82481_, 1.25f, 0);
			sl.m_7967_(shot);
		} else {
			hit.f_19802_ = 0; // Clear the hurt cooldown so every shot registers.
			hit.m_6469_(m_269291_().m_269333_(this), role().damage);
			Vec3 trace = hit.m_146892_().m_82546_(from);
			for (int i = 1; i <= 12; i++) { // Tracer particles along the shot.
				Vec3 p = from.m_82549_(trace.m_82490_(i / 12.0));
				sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
			}
		}
		sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_, from.f_82479_, from.f_82480_, from.f_82481_, 2, .02, .02, .02, 0);
		// Bazooka plays missile, mortar cannon, and every other role rifle, grenadiers included.
		m_9236_().m_5594_(null, m_20183_(), ToySounds.get(role() == Types.UnitRole.BAZOOKA ? "missile"
				: role() == Types.UnitRole.MORTAR ? "cannon" : "rifle"), net.minecraft.sounds.SoundSource.NEUTRAL,
				.30f, 1f);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Only units in combat can take damage.
		if (!operational())
			return false;
		// FinalBattle may change the amount before the checks below.
		amount = FinalBattle.damage(this, source, amount);
		// Damage from a battle unit in another battle or on the same team is refused.
		if (source.m_7639_() instanceof BattleActor unit
				&& (!sameBattle(unit.entity()) || unit.armyTeam() == armyTeam()))
			return false;
		// Lethal damage on the server leaves 1 health and sets DOWNED instead of passing on to the
		// base handler, so a unit is never killed by this path.
		if (!m_9236_().f_46443_ && amount >= m_21223_()) {
			m_21153_(1);
			downedTicks = 0;
			animate(6);
			setBattleState(Types.BattleState.DOWNED);
			((net.minecraft.server.level.ServerLevel) m_9236_())
					.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, m_20185_(), m_20186_() + .3, m_20189_(), 8, .2, .2, .2, .1);
			return true;
		}
		return super.m_6469_(source, amount);
	}

	/**
	 * TacticalOrders writes its own keys first; the battle binding is written only when both
	 * battleId and controllerPos exist.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		TacticalOrders.save(this, tag);
		tag.m_128379_("Parachute", parachuting());
		if (dropRally != null)
			tag.m_128356_("DropRally", dropRally.m_121878_());
		tag.m_128405_("Sculpt", sculptId());
		tag.m_128405_("AnimationClock", animationClock());
		tag.m_128405_("Animation", animation());
		tag.m_128405_("AnimStart", f_19804_.m_135370_(ANIM_START));
		tag.m_128379_("Marching", marching());
		tag.m_128405_("Magazine", magazine);
		tag.m_128405_("RadioCalls", radioCalls);
		tag.m_128405_("SpecialTicks", specialTicks);
		tag.m_128405_("Windup", windup);
		if (pendingTarget != null)
			tag.m_128362_("PendingTarget", pendingTarget);
		tag.m_128405_("ArmyTeam", armyTeam().ordinal());
		tag.m_128405_("UnitRole", role().ordinal());
		tag.m_128405_("BattleState", battleState().ordinal());
		tag.m_128405_("BattleOrder", order().ordinal());
		tag.m_128405_("UnitPose", unitPose().ordinal());
		tag.m_128405_("Squad", squad());
		tag.m_128379_("Collision", collision());
		tag.m_128405_("Ammo", ammunition);
		tag.m_128405_("Cooldown", cooldown);
		tag.m_128405_("DownedTicks", downedTicks);
		tag.m_128405_("WaypointIndex", waypointIndex);
		tag.m_128347_("AnchorX", anchor.f_82479_);
		tag.m_128347_("AnchorY", anchor.f_82480_);
		tag.m_128347_("AnchorZ", anchor.f_82481_);
		if (placer != null)
			tag.m_128362_("Placer", placer);
		if (battleId != null && controllerPos != null) {
			tag.m_128362_("BattleId", battleId);
			tag.m_128356_("Controller", controllerPos.m_121878_());
			tag.m_128405_("Generation", generation);
		}
		net.minecraft.nbt.ListTag points = new net.minecraft.nbt.ListTag();
		for (var p : waypoints)
			points.add(net.minecraft.nbt.NbtUtils.m_129224_(p));
		tag.m_128365_("Waypoints", points);
	}

	/**
	 * Setters run in order: setRole refills the magazine, the saved Magazine value then overrides
	 * it, and setBattleState also reports the loaded state to BattleReport.
	 */
	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		TacticalOrders.load(this, tag);
		f_19804_.m_135381_(PARACHUTE, tag.m_128471_("Parachute"));
		dropRally = tag.m_128441_("DropRally")
				? net.minecraft.core.BlockPos.m_122022_(tag.m_128454_("DropRally")) : null;
		f_19804_.m_135381_(SCULPT, tag.m_128441_("Sculpt") ? tag.m_128451_("Sculpt") : -1);
		setArmyTeam(Types.byId(Types.ArmyTeam.values(), tag.m_128451_("ArmyTeam")));
		setRole(Types.byId(Types.UnitRole.values(), tag.m_128451_("UnitRole")));
		setBattleState(Types.byId(Types.BattleState.values(), tag.m_128451_("BattleState")));
		setOrder(Types.byId(Types.BattleOrder.values(), tag.m_128451_("BattleOrder")));
		setUnitPose(Types.byId(Types.UnitPose.values(), tag.m_128451_("UnitPose")));
		setSquad(tag.m_128451_("Squad"));
		// A tag without Collision, and a missing Ammo or AnimStart, fall back to the same defaults
		// as a new unit: true, 120 and -100.
		setCollision(!tag.m_128441_("Collision") || tag.m_128471_("Collision"));
		ammunition = tag.m_128441_("Ammo") ? tag.m_128451_("Ammo") : 120;
		cooldown = tag.m_128451_("Cooldown");
		downedTicks = tag.m_128451_("DownedTicks");
		waypointIndex = tag.m_128451_("WaypointIndex");
		f_19804_.m_135381_(CLOCK, tag.m_128451_("AnimationClock"));
		f_19804_.m_135381_(ANIMATION, tag.m_128451_("Animation"));
		f_19804_.m_135381_(ANIM_START, tag.m_128441_("AnimStart") ? tag.m_128451_("AnimStart") : -100);
		f_19804_.m_135381_(MOVING, tag.m_128471_("Marching"));
		magazine = tag.m_128441_("Magazine") ? tag.m_128451_("Magazine") : magazineSize();
		radioCalls = tag.m_128451_("RadioCalls");
		specialTicks = tag.m_128451_("SpecialTicks");
		windup = tag.m_128451_("Windup");
		pendingTarget = tag.m_128403_("PendingTarget") ? tag.m_128342_("PendingTarget") : null;
		anchor = new Vec3(tag.m_128459_("AnchorX"), tag.m_128459_("AnchorY"), tag.m_128459_("AnchorZ"));
		placer = tag.m_128403_("Placer") ? tag.m_128342_("Placer") : null;
		battleId = tag.m_128403_("BattleId") ? tag.m_128342_("BattleId") : null;
		// controllerPos is read only when a battle id was saved, matching how m_7380_ writes them
		// together.
		controllerPos = battleId == null ? null
				: net.minecraft.core.BlockPos.m_122022_(tag.m_128454_("Controller"));
		generation = tag.m_128451_("Generation");
		waypoints.clear();
		// Only the first 16 saved waypoints are kept.
		for (Tag p : tag.m_128437_("Waypoints", Tag.TAG_COMPOUND))
			if (waypoints.size() < 16)
				waypoints.add(net.minecraft.nbt.NbtUtils.m_129239_((CompoundTag) p));
	}
}
