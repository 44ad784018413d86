// Stand-in for a Minecraft server: loads plug-in jars and plays the player actions read one a line.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    public static PluginDescriptionFile loading;
    public final File folder;
    public final Set<String> ops = new HashSet<>(), towns = new HashSet<>();
    public final Map<Block, String> protections = new HashMap<>();
    public final Map<Player, Inventory> open = new HashMap<>();
    private final PrintStream out;
    private final PluginManager plugins = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager services = new ServicesManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<Player> online = new LinkedHashSet<>();
    private final Set<String> grants = new HashSet<>();
    private final Map<UUID, Double> money = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Economy economy = new Economy() {
        @Override
        public double getBalance(OfflinePlayer p) { return money.getOrDefault(p.getUniqueId(), 0.0); }

        @Override
        public void withdrawPlayer(OfflinePlayer p, double amount) { money.put(p.getUniqueId(), getBalance(p) - amount); }

        @Override
        public String currencyNamePlural() { return "dollars"; }
    };

    private StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(new File("").getAbsoluteFile(), System.out).serve(args, new BufferedReader(new InputStreamReader(System.in)).lines().iterator());
    }

    public static String run(File folder, String[] args, String... lines) {
        return run(folder, args, List.of(lines).iterator());
    }

    public static String run(File folder, String[] args, Iterator<String> lines) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            new StandInServer(folder, new PrintStream(b, true, StandardCharsets.UTF_8)).serve(args, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    public static StandInServer get() { return (StandInServer) Bukkit.getServer(); }

    public static void out(String line) { get().out.print(ChatColor.stripColor(line).replaceAll("\u001B\\[[\\d;]*m", "") + "\n"); }

    public static void error(Throwable e) {
        if (e instanceof InvocationTargetException i) e = i.getCause();
        out("[server] error: " + e);
        e.printStackTrace();
    }

    private void serve(String[] args, Iterator<String> lines) throws IOException {
        Bukkit.setServer(this);
        load();
        List<String> names = new ArrayList<>(List.of(args));
        names.sort(Comparator.comparing(a -> a.endsWith(".jar")));
        for (String a : names) {
            try {
                enable(a);
            } catch (Exception e) {
                error(e);
            }
        }
        while (lines.hasNext()) {
            String l = lines.next().trim();
            if (l.equals("stop")) break;
            if (!l.isEmpty()) line(l);
        }
        List<Plugin> enabled = Arrays.asList(plugins.getPlugins());
        Collections.reverse(enabled);
        for (Plugin p : enabled) {
            try {
                p.onDisable();
            } catch (Throwable e) {
                error(e);
            }
        }
        save();
        out("[server] stopped");
    }

    private void enable(String arg) throws Exception {
        if (arg.matches("Vault|Towny|ProtectionLib")) {
            loading = new PluginDescriptionFile(new StringReader("name: " + arg + "\nversion: '1.0'\nmain: standin"));
            plugins.enablePlugin(new JavaPlugin() {
                @Override
                public void onEnable() {
                    if (getName().equals("Vault")) services.register(Economy.class, economy, this, ServicePriority.Normal);
                }
            });
            return;
        }
        File jar = new File(arg);
        try (ZipFile z = new ZipFile(jar)) {
            loading = new PluginDescriptionFile(new InputStreamReader(z.getInputStream(z.getEntry("plugin.yml")), StandardCharsets.UTF_8));
        }
        // Looks in the jar first, so each run gets fresh classes even when they are on the class path too.
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c != null) return c;
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }

            @Override
            public URL getResource(String name) {
                URL u = findResource(name);
                return u != null ? u : super.getResource(name);
            }
        };
        plugins.enablePlugin((Plugin) loader.loadClass(loading.getMain()).getDeclaredConstructor().newInstance());
    }

    private void line(String l) {
        String[] a = l.split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> {
                    Player p = players.computeIfAbsent(a[1], n -> new Player(n, uuid(n)));
                    if (!online.add(p)) throw new IllegalStateException(a[1] + " is already online");
                    p.teleport(spawn("world"));
                    call(new PlayerJoinEvent(p));
                }
                case "quit" -> {
                    Player p = player(a[1]);
                    p.closeInventory();
                    call(new PlayerQuitEvent(p));
                    online.remove(p);
                }
                case "op" -> ops.add(a[1]);
                case "perm" -> grants.add(a[1] + " " + a[2]);
                case "tp" -> player(a[1]).teleport(spawn(a[2]));
                case "place" -> {
                    Player p = player(a[1]);
                    Block b = block(p.getWorld(), a, 3);
                    Material old = b.getType();
                    b.setType(Material.valueOf(a[2].toUpperCase()));
                    if (call(new BlockPlaceEvent(b, p)).isCancelled()) b.setType(old);
                }
                case "click" -> {
                    Player p = player(a[1]);
                    Block b = block(p.getWorld(), a, 2);
                    boolean opens = !call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b, EquipmentSlot.HAND)).isCancelled();
                    call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b, EquipmentSlot.OFF_HAND));
                    if (opens && b.getState() instanceof Container c) p.openInventory(c.getInventory());
                }
                case "put" -> container(a, 1).addItem(new ItemStack(Material.valueOf(a[4].toUpperCase()), Integer.parseInt(a[5])));
                case "hopper" -> hopper(container(a, 1), container(a, 4));
                case "drink" -> {
                    Player p = player(a[1]);
                    Material m = Material.valueOf(a[2].toUpperCase());
                    if (!call(new PlayerItemConsumeEvent(p, new ItemStack(m))).isCancelled() && m == Material.MILK_BUCKET) p.clearEffects();
                }
                case "die" -> {
                    Player p = player(a[1]);
                    p.clearEffects();
                    call(new PlayerRespawnEvent(p));
                }
                case "effects" -> {
                    String list = player(a[1]).getActivePotionEffects().stream().map(e -> e.getType().getName()).collect(Collectors.joining(", "));
                    out("[effects] " + a[1] + ": " + (list.isEmpty() ? "none" : list));
                }
                case "inv" -> out("[inv] " + a[1] + ": " + player(a[1]).getInventory());
                case "slot" -> {
                    Player p = player(a[1]);
                    if (!open.containsKey(p)) throw new IllegalStateException(a[1] + " has no inventory open");
                    call(new InventoryClickEvent(p, open.get(p), Integer.parseInt(a[2])));
                }
                case "close" -> player(a[1]).closeInventory();
                case "wait" -> scheduler.advance(Long.parseLong(a[1]));
                case "money" -> {
                    loaded("Vault");
                    money.put(uuid(a[1]), Double.parseDouble(a[2]));
                }
                case "claim" -> {
                    loaded("Towny");
                    towns.add("world," + (Integer.parseInt(a[1]) >> 4) + "," + (Integer.parseInt(a[2]) >> 4));
                }
                case "protect" -> {
                    loaded("ProtectionLib");
                    protections.put(block(world("world"), a, 1), a[4]);
                }
                default -> {
                    if (a[0].startsWith("/")) command(console, l.substring(1));
                    else if (a[1].startsWith("/")) command(player(a[0]), l.substring(l.indexOf('/') + 1));
                    else throw new IllegalArgumentException();
                }
            }
        } catch (IllegalStateException e) {
            out("[server] " + e.getMessage());
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            out("[server] unknown line: " + l);
        } catch (RuntimeException e) {
            error(e);
        }
    }

    private void command(CommandSender sender, String text) {
        String[] a = text.split("\\s+");
        PluginCommand c = null;
        for (Plugin p : plugins.getPlugins()) if (c == null) c = ((JavaPlugin) p).getCommand(a[0]);
        if (c == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        try {
            boolean done = c.getExecutor() != null && c.getExecutor().onCommand(sender, c, a[0], Arrays.copyOfRange(a, 1, a.length));
            if (!done && c.getUsage() != null) sender.sendMessage(c.getUsage().replace("<command>", a[0]));
        } catch (Throwable e) {
            error(e);
        }
    }

    private void hopper(Inventory from, Inventory to) {
        for (int i = 0; i < from.getSize(); i++) {
            ItemStack s = from.getItem(i);
            if (s == null) continue;
            ItemStack one = s.clone();
            one.setAmount(1);
            InventoryMoveItemEvent e = call(new InventoryMoveItemEvent(from, one, to, true));
            if (e.isCancelled()) {
                out("[hopper] cancelled");
                return;
            }
            s.setAmount(s.getAmount() - 1);
            if (s.getAmount() < 1) from.setItem(i, null);
            to.addItem(e.getItem());
            out("[hopper] moved " + s.getType());
            return;
        }
        out("[hopper] empty");
    }

    public boolean allowed(Player p, String node) {
        if (grants.contains(p.getName() + " " + node)) return true;
        for (Plugin pl : plugins.getPlugins()) {
            Map<String, Object> d = pl.getDescription().getPermissions().get(node);
            if (d == null || d.get("default") == null) continue;
            String v = String.valueOf(d.get("default"));
            // Only the spellings true, op and not op count here, and any other value gives false;
            // Bukkit also accepts forms such as notop, !op or admin.
            return v.equals("true") || v.equals("op") && p.isOp() || v.equals("not op") && !p.isOp();
        }
        return p.isOp();
    }

    private <T extends Event> T call(T e) {
        plugins.callEvent(e);
        return e;
    }

    private static UUID uuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    private Player player(String name) {
        for (Player p : online) if (p.getName().equals(name)) return p;
        throw new IllegalStateException(name + " is not online");
    }

    private void loaded(String plugin) {
        if (plugins.getPlugin(plugin) == null) throw new IllegalStateException(plugin + " is not loaded");
    }

    private World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    private Location spawn(String world) { return new Location(world(world), 0, 64, 0); }

    private static Block block(World w, String[] a, int i) { return w.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }

    private Inventory container(String[] a, int i) {
        if (block(world("world"), a, i).getState() instanceof Container c) return c.getInventory();
        throw new IllegalStateException("no container at " + a[i] + " " + a[i + 1] + " " + a[i + 2]);
    }

    private static Inventory own(Block b) { return b.getState() instanceof Chest c ? c.getBlockInventory() : b.getState() instanceof Container c ? c.getInventory() : null; }

    // Each world is a list of [type, x, y, z, contents]; paired chests come first, side by side, so they pair again on load.
    private void load() throws IOException {
        File names = new File(folder, "players.txt"), blocks = new File(folder, "worlds.yml");
        if (names.exists()) for (String n : Files.readAllLines(names.toPath())) players.put(n, new Player(n, uuid(n)));
        world("world");
        if (!blocks.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(blocks);
        for (String w : y.getKeys(false)) {
            for (Object o : y.getList(w)) {
                List<?> r = (List<?>) o;
                Block b = world(w).getBlockAt((Integer) r.get(1), (Integer) r.get(2), (Integer) r.get(3));
                b.setType(Material.valueOf((String) r.get(0)));
                if (r.get(4) instanceof List<?> items) for (int i = 0; i < items.size(); i++) own(b).setItem(i, (ItemStack) items.get(i));
            }
        }
    }

    private void save() throws IOException {
        YamlConfiguration y = new YamlConfiguration();
        for (World w : worlds.values()) {
            Set<Block> order = new LinkedHashSet<>();
            for (Block b : w.blocks.values()) {
                if (b.getState() instanceof Chest c && c.getInventory() instanceof DoubleChestInventory d) {
                    order.add(w.getBlockAt(d.getLeftSide().getLocation()));
                    order.add(w.getBlockAt(d.getRightSide().getLocation()));
                }
            }
            order.addAll(w.blocks.values());
            List<Object> list = new ArrayList<>();
            for (Block b : order) {
                Inventory i = own(b);
                if (b.getType() != Material.AIR) list.add(Arrays.asList(b.getType().name(), b.getX(), b.getY(), b.getZ(), i == null ? null : Arrays.asList(i.getContents())));
            }
            y.set(w.getName(), list);
        }
        y.save(new File(folder, "worlds.yml"));
        Files.write(new File(folder, "players.txt").toPath(), players.keySet());
    }

    @Override
    public PluginManager getPluginManager() { return plugins; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public ServicesManager getServicesManager() { return services; }

    @Override
    public OfflinePlayer[] getOfflinePlayers() { return players.values().toArray(new OfflinePlayer[0]); }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return new Player(null, id);
    }

    /**
     * Hands out the live set, which callers can change; Bukkit returns a view that is not meant to
     * be modified.
     */
    @Override
    public Collection<Player> getOnlinePlayers() { return online; }
}
