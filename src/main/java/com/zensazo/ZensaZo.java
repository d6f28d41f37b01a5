/*
 * Serves as the mod's entry class, with deferred registers for items, blocks, entity types, block
 * entity types and creative tabs. Static field initializers and the static block fill these
 * registers with suppliers, so the objects themselves are built later, when the mod bus fires its
 * registry events. VEHICLE_TYPES and VEHICLE_ITEMS link each vehicle kind to its entity type and
 * item, and SCENERY keeps the battlefield blocks by name. The constructor attaches every register
 * to the mod bus and adds a listener. That listener builds attributes for the soldier and for
 * every entry in VEHICLE_TYPES.
 */
package com.zensazo;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(ZensaZo.ID)
public final class ZensaZo {
    public static final String ID = "zensazo";

    /**
     * Each register takes ID as its namespace, so every entry registered through it ends up under
     * "zensazo".
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, ID);

    public static final RegistryObject<EntityType<ArmyManEntity>> SOLDIER = ENTITIES.register("army_man", () -> EntityType.Builder.<ArmyManEntity>m_20704_(ArmyManEntity::new, MobCategory.MISC)
            .m_20699_(0.32f, 0.68f).m_20702_(10).m_20717_(2).m_20712_(ID + ":army_man"));
    public static final RegistryObject<EntityType<ToyProjectile>> PROJECTILE = ENTITIES.register("toy_projectile", () -> EntityType.Builder.<ToyProjectile>m_20704_(ToyProjectile::new, MobCategory.MISC)
            .m_20699_(0.15f, 0.15f).m_20702_(8).m_20717_(1).m_20712_(ID + ":toy_projectile"));
    public static final RegistryObject<Block> CONTROLLER = BLOCKS.register("battle_controller", BattleControllerBlock::new);
    public static final RegistryObject<Block> CAPTURE_FLAG = BLOCKS.register("capture_flag", CaptureFlagBlock::new);
    public static final RegistryObject<BlockEntityType<CaptureFlagBlockEntity>> CAPTURE_FLAG_ENTITY = BLOCK_ENTITIES.register(
            "capture_flag",
            () -> BlockEntityType.Builder.m_155273_(CaptureFlagBlockEntity::new, CAPTURE_FLAG.get()).m_58966_(null));

    public static final RegistryObject<Block> FIELD_BRIDGE = BLOCKS.register("field_bridge", () -> new Block(BlockBehaviour.Properties.m_284310_()
            .m_60913_(-1.0f, 3_600_000.0f).m_222994_()));
    public static final RegistryObject<Block> SILO_CASING = BLOCKS.register(
            "silo_casing",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60978_(3f).m_60955_()));
    public static final RegistryObject<Block> SANDBAGS = BLOCKS.register("sandbags", () -> new PropBlock(false));
    public static final RegistryObject<Block> BARRICADE = BLOCKS.register("barricade", () -> new PropBlock(true));
    /**
     * The block entity type is tied to CONTROLLER.get(), which runs only when this supplier runs,
     * after the block itself has been built.
     */
    public static final RegistryObject<BlockEntityType<BattleControllerBlockEntity>> CONTROLLER_ENTITY =
            BLOCK_ENTITIES.register("battle_controller",
                    () -> BlockEntityType.Builder.m_155273_(BattleControllerBlockEntity::new, CONTROLLER.get()).m_58966_(null));

    public static final RegistryObject<Item> TOOL = ITEMS.register("command_tool",
            () -> new CommandToolItem(new Item.Properties().m_41487_(1)));

    /**
     * Each call registers "<name>_army_man", so "green" becomes "green_army_man", holding a
     * SoldierItem for that team.
     */
    public static final RegistryObject<Item> GREEN = soldierItem("green", Types.ArmyTeam.GREEN);
    public static final RegistryObject<Item> TAN = soldierItem("tan", Types.ArmyTeam.TAN);
    public static final RegistryObject<Item> GRAY = soldierItem("gray", Types.ArmyTeam.GRAY);
    public static final RegistryObject<Item> BLUE = soldierItem("blue", Types.ArmyTeam.BLUE);

    public static final RegistryObject<EntityType<DioramaVehicleEntity>> TANK = ENTITIES.register("patton_tank",
            () -> EntityType.Builder.<DioramaVehicleEntity>m_20704_(DioramaVehicleEntity::new, MobCategory.MISC)
                    .m_20699_(1.45f, 1.10f)
                    .m_20702_(12).m_20717_(1).m_20712_(ID + ":patton_tank"));
    public static final RegistryObject<EntityType<DioramaVehicleEntity>> JET = ENTITIES.register("twin_tail_jet",
            () -> EntityType.Builder.<DioramaVehicleEntity>m_20704_(DioramaVehicleEntity::new, MobCategory.MISC)
                    .m_20699_(2.40f, 0.85f)
                    .m_20702_(12).m_20717_(1).m_20712_(ID + ":twin_tail_jet"));
    public static final RegistryObject<Item> TANK_ITEM = ITEMS.register("patton_tank", () -> new VehicleItem(false));
    public static final RegistryObject<Item> JET_ITEM = ITEMS.register("twin_tail_jet", () -> new VehicleItem(true));

    public static final RegistryObject<EntityType<DioramaVehicleEntity>> MINE = ENTITIES.register("toy_mine",
            () -> EntityType.Builder.<DioramaVehicleEntity>m_20704_(DioramaVehicleEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.12f)
                    .m_20702_(8).m_20717_(2).m_20712_(ID + ":toy_mine"));
    /**
     * The mine item is built with the number 2, unlike the boolean the tank and jet items take.
     * The loop in the static block also passes an ordinal number to VehicleItem.
     */
    public static final RegistryObject<Item> MINE_ITEM = ITEMS.register("toy_mine", () -> new VehicleItem(2));
    /**
     * EnumMap keys are kept in enum ordinal order, so forEach over these maps, as in attributes,
     * follows VehicleKind's declaration order.
     */
    public static final Map<VehicleKind, RegistryObject<EntityType<DioramaVehicleEntity>>> VEHICLE_TYPES = new EnumMap<>(VehicleKind.class);
    public static final Map<VehicleKind, RegistryObject<Item>> VEHICLE_ITEMS = new EnumMap<>(VehicleKind.class);

    /**
     * LinkedHashMap keeps the scenery blocks in the order of the name list in the static block.
     */
    public static final Map<String, RegistryObject<Block>> SCENERY = new LinkedHashMap<>();

    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("army_men", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.zensazo"))
            .m_257737_(() -> new ItemStack(GREEN.get()))
            .m_257501_((params, out) -> ITEMS.getEntries().forEach(item -> out.m_246326_(item.get()))).m_257652_());

    /**
     * Only ITEMS.register runs here; the SoldierItem is created when the returned supplier is
     * called during registration.
     */
    private static RegistryObject<Item> soldierItem(String name, Types.ArmyTeam team) {
        return ITEMS.register(name + "_army_man", () -> new SoldierItem(team));
    }

    static {
        // Each name yields a BattlefieldBlock, a SCENERY entry and a BlockItem under the same
        // name. Every lambda captures its own loop variable, so a supplier that runs later still
        // sees the right name and block.
        for (var name : new String[] { "trench_straight", "trench_corner", "trench_t", "trench_cross", "trench_step", "runway",
                "runway_threshold", "taxiway", "aircraft_parking", "airfield_light" }) {
            RegistryObject<Block> block = BLOCKS.register(name, () -> new BattlefieldBlock(name));
            SCENERY.put(name, block);
            ITEMS.register(name, () -> new net.minecraft.world.item.BlockItem(block.get(), new Item.Properties()));
        }
        // The three fixed kinds are mapped to the RegistryObjects declared as fields, since those
        // were registered with their own names and sizes.
        VEHICLE_TYPES.put(VehicleKind.TANK, TANK);
        VEHICLE_TYPES.put(VehicleKind.JET, JET);
        VEHICLE_TYPES.put(VehicleKind.MINE, MINE);
        VEHICLE_ITEMS.put(VehicleKind.TANK, TANK_ITEM);
        VEHICLE_ITEMS.put(VehicleKind.JET, JET_ITEM);
        VEHICLE_ITEMS.put(VehicleKind.MINE, MINE_ITEM);
        for (var vehicle : VehicleKind.values()) {
            // Only kinds with an ordinal above 2 are registered here. Each gets an entity type and
            // an item both named after vehicle.mesh, sized from vehicle.width and vehicle.height,
            // and the item receives the kind's ordinal.
            if (vehicle.ordinal() > 2) {
                VEHICLE_TYPES.put(vehicle, ENTITIES.register(vehicle.mesh, () -> EntityType.Builder.<DioramaVehicleEntity>m_20704_(DioramaVehicleEntity::new, MobCategory.MISC)
                        .m_20699_(vehicle.width, vehicle.height).m_20702_(16).m_20717_(2).m_20712_(ID + ":" + vehicle.mesh)));
                VEHICLE_ITEMS.put(vehicle, ITEMS.register(vehicle.mesh, () -> new VehicleItem(vehicle.ordinal())));
            }
        }
        // Every FigureStyle gets an item named by style.mesh(), always a GREEN-team SoldierItem
        // carrying that style.
        for (var style : FigureStyle.values())
            ITEMS.register(style.mesh(), () -> new SoldierItem(Types.ArmyTeam.GREEN, style));
        // These block items call .get() on their blocks only inside the supplier, so the blocks
        // need not exist while this static block runs.
        ITEMS.register("silo_casing", () -> new net.minecraft.world.item.BlockItem(SILO_CASING.get(), new Item.Properties()));
        ITEMS.register("capture_flag", () -> new net.minecraft.world.item.BlockItem(CAPTURE_FLAG.get(), new Item.Properties()));
        ITEMS.register("battle_controller", () -> new net.minecraft.world.item.BlockItem(CONTROLLER.get(), new Item.Properties()));
        ITEMS.register("sandbags", () -> new net.minecraft.world.item.BlockItem(SANDBAGS.get(), new Item.Properties()));
        ITEMS.register("barricade", () -> new net.minecraft.world.item.BlockItem(BARRICADE.get(), new Item.Properties()));
    }

    public ZensaZo() {
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        // A register's entries are created only once it is attached to the mod bus here; a
        // register left off this list would have all its entries missing from the game.
        ToySounds.REGISTRY.register(bus);
        ITEMS.register(bus);
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        BLOCK_ENTITIES.register(bus);
        TABS.register(bus);
        bus.addListener(this::attributes);
        ModNetwork.register();
    }

    /**
     * Every entity type needs its attribute set supplied through this event. Vehicles share
     * DioramaVehicleEntity.attributes() but override two attributes with the kind's health field
     * and speed() value, so a new VehicleKind gets its attributes just by being in VEHICLE_TYPES.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(SOLDIER.get(), ArmyManEntity.attributes().m_22265_());
        VEHICLE_TYPES.forEach((k, v) -> event.put(v.get(), DioramaVehicleEntity.attributes()
                .m_22268_(Attributes.f_22276_, k.health)
                .m_22268_(Attributes.f_22279_, k.speed()).m_22265_()));
    }
}
